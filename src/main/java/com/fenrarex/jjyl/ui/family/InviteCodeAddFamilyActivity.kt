/*
 * Lets the signed-in user join a family by typing an invite code. Pressing confirm builds a map of
 * the code and the stored userId and sends it through FamilyViewModel.joinHomeByCode. The observer
 * on mJoinHomeByCode reports the outcome and, on success, closes the screen with a join_success
 * flag. The back button simply closes the current activity.
 */
package com.fenrarex.jjyl.ui.family

import android.os.Bundle
import android.widget.ImageView

import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.parseState
import com.noober.background.view.BLEditText
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.finish
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.util.toastyWarning
import com.fenrarex.jjyl.viewmodel.FamilyViewModel

import android.content.Intent

class InviteCodeAddFamilyActivity : BaseActivity<FamilyViewModel>() {

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun layoutId(): Int {
        return R.layout.activity_invite_member
    }

    override fun onViewClick() {
        setOnclickNoRepeat(
            findViewById<ImageView>(R.id.back),
            findViewById<BLTextView>(R.id.sure_btn)
        ) {
            when(it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
                R.id.sure_btn -> {
                    // 确认加入
                    val inviteCode = findViewById<BLEditText>(R.id.home_invite_code_et).text
                    // Only null or empty text is rejected. A code made of spaces passes and is
                    // sent as typed, because no trimming is done.
                    if(inviteCode.isNullOrEmpty()) {
                        toastyWarning("请输入邀请码")
                    } else {
                        val params = hashMapOf<String, String>()
                        // Reads the field again, turning the editable text into the String value
                        // for the "code" key.
                        params["code"] = findViewById<BLEditText>(R.id.home_invite_code_et).text.toString()
                        // The userId comes from the "NotSaveSpKey" preference store rather than
                        // from the form, the same source the member detail screen uses.
                        params["userId"] = getSpValue("NotSaveSpKey", "userId","")
                        mViewModel.joinHomeByCode(params)
                    }
                }

            }

        }
    }

    override fun createObserver() {

        mViewModel.mJoinHomeByCode.observe(this@InviteCodeAddFamilyActivity) { it -> 
            parseState(
                it,
                {
                    toastySuccess("成功加入家庭")
                    // On failure the screen stays open with the error message, so the user can
                    // correct the code and press confirm again.
                    finish(Intent().putExtra("join_success", true))
                }, {
                    toastyError(it.errorMsg)
                }
            )
        }
    }
}
