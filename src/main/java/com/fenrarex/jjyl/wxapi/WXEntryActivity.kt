/*
 * Receives WeChat Open SDK results: each incoming intent, first or reused, is handed to the shared
 * Yl.mWxApi, which calls back onReq or onResp on this activity. Successful login responses post
 * their auth code as a String on the "WeChatLogin" LiveEventBus channel, and successful share
 * responses post 200 on "WeChatShareResult". Cancelled or denied responses only show a toast.
 */
package com.fenrarex.jjyl.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.torsavik.comment.ext.util.toast
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.fenrarex.jjyl.Yl

class WXEntryActivity :  Activity(),IWXAPIEventHandler {

    /**
     * Matched against resp.type in onResp to tell login responses from share responses.
     */
    companion object {
        //微信登录
         const val RETURN_MSG_TYPE_LOGIN = 1
        //微信分享
         const val RETURN_MSG_TYPE_SHARE = 2
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Yl.mWxApi.handleIntent(intent, this)
    }
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent() pointing at the newest intent when an existing instance is reused.
        setIntent(intent)
        Yl.mWxApi.handleIntent(intent, this)
    }
    override fun onReq(req: BaseReq) {

    }

    override fun onResp(resp: BaseResp) {
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                when (resp.type) {
                    RETURN_MSG_TYPE_LOGIN -> {
                        // The cast expects every login-type response to be a SendAuth.Resp, which
                        // carries the code.
                        LiveEventBus.get("WeChatLogin", String::class.java).post((resp as SendAuth.Resp).code)
                    }
                    RETURN_MSG_TYPE_SHARE -> {
                        LiveEventBus.get("WeChatShareResult", Int::class.javaObjectType).post(200)
                   }
                }
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                toast("登录取消")
            }
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                toast("拒绝授权")
            }
        }
        // Runs for every errCode, including ones with no branch above, so the activity closes
        // after each response.
        finish()
    }
}
