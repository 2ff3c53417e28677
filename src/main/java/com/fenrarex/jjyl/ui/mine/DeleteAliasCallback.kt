/*
 * Receives the push SDK's alias-deletion result and ignores both outcome and message.
 */
package com.fenrarex.jjyl.ui.mine

import com.umeng.message.api.UPushAliasCallback

object DeleteAliasCallback : UPushAliasCallback {
    override fun onMessage(isSuccess: Boolean, message: String?) {
    }
}
