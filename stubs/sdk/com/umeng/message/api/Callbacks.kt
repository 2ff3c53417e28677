// Stand-in for U-Push's callback interfaces (com.umeng.message.api).
package com.umeng.message.api

fun interface UPushAliasCallback {
    fun onMessage(isSuccess: Boolean, message: String?)
}

interface UPushSettingCallback {
    fun onSuccess()
    fun onFailure(errCode: String, errDesc: String)
}
