// Stand-in for MobTech SecVerify one-key login (com.mob.secverify): pre-verifies only when the
// device reports a line number; verify() shows no auth page and hands back a token carrying that
// number (operator from the SIM operator name, a random opToken), else reports a failure.
package com.mob.secverify

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import com.mob.secverify.common.exception.VerifyException
import com.mob.secverify.datatype.UiSettings
import com.mob.secverify.datatype.VerifyResult
import java.util.UUID

abstract class PreVerifyCallback {
    abstract fun onComplete(data: Void?)
    abstract fun onFailure(e: VerifyException)
}

abstract class VerifyCallback {
    abstract fun onOtherLogin()
    abstract fun onUserCanceled()
    abstract fun onComplete(data: VerifyResult?)
    abstract fun onFailure(e: VerifyException)
}

object SecVerify {
    private val handler = Handler(Looper.getMainLooper())

    fun setUiSettings(settings: UiSettings) {}

    private fun telephony(): TelephonyManager? = try {
        val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
        app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
    } catch (e: Exception) {
        null
    }

    private fun lineNumber(): String? = try {
        telephony()?.line1Number?.takeIf { it.isNotBlank() }
    } catch (e: SecurityException) {
        null
    }

    fun preVerify(callback: PreVerifyCallback) {
        val number = lineNumber()
        handler.post {
            if (number != null) callback.onComplete(null)
            else callback.onFailure(VerifyException(6119140, "未获取到本机号码"))
        }
    }

    fun verify(callback: VerifyCallback) {
        val number = lineNumber()
        val operator = telephony()?.simOperatorName.orEmpty()
        handler.post {
            if (number != null) callback.onComplete(VerifyResult(UUID.randomUUID().toString(), operator, number))
            else callback.onFailure(VerifyException(6119140, "未获取到本机号码"))
        }
    }
}
