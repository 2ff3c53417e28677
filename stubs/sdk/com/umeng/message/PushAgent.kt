// Stand-in for Umeng U-Push (com.umeng.message): registration makes a device token locally;
// aliases and the enabled switch are kept in SharedPreferences; every call reports success.
package com.umeng.message

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.umeng.message.api.UPushAliasCallback
import com.umeng.message.api.UPushSettingCallback
import com.umeng.message.entity.UMessage
import java.util.UUID

interface IUmengRegisterCallback {
    fun onSuccess(deviceToken: String)
    fun onFailure(errCode: String, errDesc: String)
}

open class UmengMessageHandler {
    open fun getNotification(context: Context, msg: UMessage): Notification =
        NotificationCompat.Builder(context, "umeng_push")
            .setContentTitle(msg.title)
            .setContentText(msg.text)
            .setTicker(msg.ticker)
            .setSmallIcon(context.applicationInfo.icon)
            .setAutoCancel(true)
            .build()
}

open class UmengNotificationClickHandler {
    /**
     * Empty in this stub. The library's default opens the activity named in the message.
     */
    open fun openActivity(context: Context, msg: UMessage) {}
    open fun dealWithCustomAction(context: Context, msg: UMessage) {}
}

/** A vendor channel's notification tap opens it with the message in the "body" extra. */
open class UmengNotifyClickActivity : Activity() {
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.hasExtra("body")) onMessage(intent)
    }

    open fun onMessage(intent: Intent) {}
}

class PushAgent private constructor(private val app: Context) {
    private val prefs = app.getSharedPreferences("umeng_push", Context.MODE_PRIVATE)
    private val handler = Handler(Looper.getMainLooper())
    var messageHandler: UmengMessageHandler? = null
    var notificationClickHandler: UmengNotificationClickHandler? = null
    /**
     * Only stored here. The library uses this number to cap how many push notifications stay
     * shown.
     */
    var displayNotificationNumber = 1

    fun setPushCheck(check: Boolean) {}

    fun register(callback: IUmengRegisterCallback) {
        val token = prefs.getString("device_token", null)
            ?: UUID.randomUUID().toString().replace("-", "").also { prefs.edit().putString("device_token", it).apply() }
        handler.post { callback.onSuccess(token) }
    }

    private fun aliases() = prefs.getStringSet("aliases", emptySet())!!.toMutableSet()

    fun addAlias(alias: String, type: String, callback: UPushAliasCallback) {
        if (alias.isEmpty()) {
            handler.post { callback.onMessage(false, "alias为空") }
            return
        }
        prefs.edit().putStringSet("aliases", aliases().apply { add("$type:$alias") }).apply()
        handler.post { callback.onMessage(true, "alias添加成功") }
    }

    fun deleteAlias(alias: String, type: String, callback: UPushAliasCallback) {
        prefs.edit().putStringSet("aliases", aliases().apply { remove("$type:$alias") }).apply()
        handler.post { callback.onMessage(true, "alias删除成功") }
    }

    fun enable(callback: UPushSettingCallback) = setEnabled(true, callback)

    fun disable(callback: UPushSettingCallback) = setEnabled(false, callback)

    private fun setEnabled(enabled: Boolean, callback: UPushSettingCallback) {
        // Only recorded here and never read back, whereas the library stops or resumes delivery of
        // pushes.
        prefs.edit().putBoolean("enabled", enabled).apply()
        handler.post { callback.onSuccess() }
    }

    companion object {
        /** The common SDK (UMConfigure.init) looks this field up to accept the push SDK it runs with. */
        @JvmField
        val isZyb = false

        @SuppressLint("StaticFieldLeak")
        private var instance: PushAgent? = null

        @JvmStatic
        fun getInstance(context: Context): PushAgent =
            instance?.takeIf { it.app === context.applicationContext } ?: PushAgent(context.applicationContext).also { instance = it }
    }
}
