/*
 * Application entry point that stores itself in app, initialises Ktx, creates and registers the
 * WeChat API with Constant.WE_CHART_APP_ID, and pre-initialises push through UMPushHelper. Crash
 * reporting starts only when the saved hasAgreePrivacy flag is true. Elder mode raises the private
 * font scale, and on Android 8.0 and later a high-importance alarm channel is created.
 */
package com.fenrarex.jjyl

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import com.fenrarex.jjyl.util.Constant
import com.fenrarex.jjyl.util.UMPushHelper
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.torsavik.comment.base.Ktx
import com.torsavik.comment.ext.util.getSpValue
import me.jessyan.autosize.AutoSizeConfig

class Yl : Application() {

    companion object {
        lateinit var app: Application
        lateinit var mWxApi: IWXAPI
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        Ktx.init(this)
        mWxApi = WXAPIFactory.createWXAPI(this, Constant.WE_CHART_APP_ID, true)
        mWxApi.registerApp(Constant.WE_CHART_APP_ID)
        UMPushHelper.preInit(this)
        // SDKs that collect data start only after the privacy consent (LoginByOneKeyActivity asks for it)
        if (getSpValue("SaveSpKey", "hasAgreePrivacy", false)) {
            CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)
        }
        if (getSpValue("SaveSpKey", "is_elder_mode", false)) {
            AutoSizeConfig.getInstance().privateFontScale = 1.2f
        }
        // Notification channels exist only from API 26 (O).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel("alarm_notification_channel", "报警通知", NotificationManager.IMPORTANCE_HIGH)
            )
        }
    }
}
