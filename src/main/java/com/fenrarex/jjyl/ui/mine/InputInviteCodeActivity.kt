/*
 * Shows the current user's invite code or lets them enter one. initData asks InviteCodeModel for
 * the invite state using the userId kept in shared preferences. The mInviteState observer shows
 * the input layout when no code comes back, and otherwise shows the stored code. The sure button
 * sends the typed code and userId to submitInviteCode, and the mSubmitInviteCode observer then
 * swaps to the display layout. Both observers send failures through parseState to an error toast.
 */
package com.fenrarex.jjyl.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout

import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.noober.background.view.BLEditText
import com.noober.background.view.BLTextView
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.util.toastyWarning
import com.fenrarex.jjyl.viewmodel.InviteCodeModel

import java.util.HashMap

class InputInviteCodeActivity : BaseActivity<InviteCodeModel>() {
    override fun layoutId() = R.layout.activity_input_invite_code

    override fun initView(savedInstanceState: Bundle?) {
    }

    /**
     * Both handlers use the no-repeat click wrapper, so rapid taps on back or confirm do not fire
     * twice.
     */
    override fun onViewClick() {
        setOnclickNoRepeat(findViewById<ImageView>(R.id.back), findViewById<BLTextView>(R.id.sure_btn)) {
            when (it.id) {
                R.id.back -> KtxActivityManger.finishCurrentActivity()
                R.id.sure_btn -> {
                    // Only empty text is rejected; whitespace-only input passes and is submitted
                    // as typed.
                    if (findViewById<BLEditText>(R.id.input_invite_code_et).text.isNullOrEmpty()) {
                        toastyWarning("请输入邀请码")
                        return@setOnclickNoRepeat
                    }
                    val params = HashMap<String, Any>().apply {
                        put("inviteCode", findViewById<BLEditText>(R.id.input_invite_code_et).text.toString())
                        // The userId falls back to the given default when the preference key is
                        // absent, and is sent the same way as in initData.
                        put("userId", getSpValue("NotSaveSpKey", "userId", ""))
                    }
                    mViewModel.submitInviteCode(params)
                }
            }
        }
    }

    override fun initData() {
        mViewModel.getInviteState(getSpValue("NotSaveSpKey", "userId", ""))
    }

    override fun createObserver() {
        super.createObserver()
        mViewModel.mInviteState.observe(this, {
            parseState(it, {
                // A null or empty result counts as "no code bound yet" and reveals the input form;
                // any other string is shown as the existing code.
                if (it.isNullOrEmpty()) {
                    findViewById<LinearLayout>(R.id.input_invite_code_layout).visible()
                    findViewById<LinearLayout>(R.id.invite_code_layout).gone()
                } else {
                    findViewById<LinearLayout>(R.id.invite_code_layout).visible()
                    findViewById<BLTextView>(R.id.invited_code_tv).text = it
                }
            }, {
                toastyError(it.errorMsg)
            })
        })
        mViewModel.mSubmitInviteCode.observe(this, {
            parseState(it, {
                findViewById<LinearLayout>(R.id.input_invite_code_layout).gone()
                findViewById<LinearLayout>(R.id.invite_code_layout).visible()
                // The shown code is copied from the edit text at the moment of success, not taken
                // from the server response.
                findViewById<BLTextView>(R.id.invited_code_tv).text = findViewById<BLEditText>(R.id.input_invite_code_et).text
                toastySuccess("提交成功")
            }, {
                toastyError(it.errorMsg)
            })
        })
    }

}
