// Stand-in for the QQ Open SDK (com.tencent.tauth): QQ is never installed here, so a share tells
// the user so and reports an error to the listener.
package com.tencent.tauth

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.Toast

class UiError(val errorCode: Int, val errorMessage: String?, val errorDetail: String?)

interface IUiListener {
    fun onComplete(response: Any)
    fun onError(error: UiError)
    fun onCancel()
}

open class DefaultUiListener : IUiListener {
    override fun onComplete(response: Any) {}
    override fun onError(error: UiError) {}
    override fun onCancel() {}
}

class Tencent private constructor(val appId: String) {
    fun shareToQQ(activity: Activity, params: Bundle, listener: IUiListener?) {
        activity.runOnUiThread {
            Toast.makeText(activity, "未安装QQ", Toast.LENGTH_SHORT).show()
            listener?.onError(UiError(-6, "未安装QQ", null))
        }
    }

    companion object {
        fun createInstance(appId: String, context: Context, authorities: String) = Tencent(appId)
    }
}
