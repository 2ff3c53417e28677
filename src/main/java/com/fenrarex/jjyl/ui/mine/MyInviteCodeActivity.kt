/*
 * Fetches the signed-in user's invite code once on open, shows it, and offers copy and share. Both
 * actions refuse to run until a non-blank code has arrived.
 */
package com.fenrarex.jjyl.ui.mine

import android.os.Bundle
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.copyToClipboard
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.BaseTool
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.viewmodel.InviteCodeModel
import kotlinx.android.synthetic.main.activity_my_invite_code.*

/**
 * 我的邀请码
 */
class MyInviteCodeActivity : BaseActivity<InviteCodeModel>() {
    // Stays empty until the fetch succeeds. A null entity also leaves it empty, which the button
    // handler reports as a failure.
    private var code = ""

    override fun layoutId(): Int = R.layout.activity_my_invite_code

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        mViewModel.getMyInviteCode(getSpValue("NotSaveSpKey", "userId", ""))
    }

    override fun createObserver() {
        mViewModel.mMyInviteCode.observe(this) {
            parseState(it, { entity ->
                code = entity?.inviteCode ?: ""
                invite_code_tv.text = code
            }, { error ->
                toastyError(error.errorMsg)
            })
        }
    }

    override fun onViewClick() {
        setOnclickNoRepeat(back, copy_btn, share_btn) {
            when (it.id) {
                R.id.back -> KtxActivityManger.finishCurrentActivity()
                else -> {
                    // This guard covers both copy and share; back is handled in the branch above.
                    if (code.isBlank()) {
                        toastyError("邀请码获取失败,请返回后重试")
                        return@setOnclickNoRepeat
                    }
                    if (it.id == R.id.copy_btn) {
                        // Copies the bare code; the second argument is passed as an empty string.
                        copyToClipboard(code, "")
                        toastySuccess(getString(R.string.copying))
                    } else {
                        // Shares the code as plain text under the title 邀请码分享; the 0 is passed
                        // through unchanged.
                        BaseTool.shareText(code, 0, "邀请码分享")
                    }
                }
            }
        }
    }
}
