/*
 * Screen for inviting a member to a family by account. Tapping the confirm button checks the home
 * id from the launching intent and the entered account, then passes both to
 * FamilyViewModel.inviteMember. The reply arrives through the mInviteMember observer set up in
 * createObserver. On success it shows a toast and closes the screen; on failure it shows the error
 * message.
 */
package com.fenrarex.jjyl.ui.family

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.noober.background.view.BLTextView
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.viewmodel.FamilyViewModel

/**
 * 描述　:邀请家庭成员
 */
class InviteMemberActivity : BaseActivity<FamilyViewModel>() {
    /**
     * Read once, on first access. A missing "home_id" extra gives 0, which the confirm handler
     * treats as invalid.
     */
    private val mHomeId: Long by lazy {
        intent.getLongExtra("home_id", 0)
    }

    override fun createObserver() {
        super.createObserver()
        mViewModel.mInviteMember.observe(this, Observer {
            parseState(it, {
                toastySuccess("邀请成功，请等待对方同意！")
                KtxActivityManger.finishCurrentActivity()
            }, {
                // On failure the screen stays open, so the user can edit the account and try
                // again.
                toastyError(it.errorMsg)
            })
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_family_invite_member
    }

    override fun onViewClick() {
        setOnclickNoRepeat(findViewById<ImageView>(R.id.back),findViewById<BLTextView>(R.id.sure_add)) { it: View ->
            when(it.id){
                R.id.back ->{
                    KtxActivityManger.finishCurrentActivity()
                }
                R.id.sure_add ->{
                    // 0 is the lazy default, so this branch means no home id was passed in.
                    if (mHomeId==0L){
                        toastyError("家庭信息错误,无法邀请成员")
                    }else{
                        // Only empty text is rejected; an account of just spaces passes and is
                        // sent.
                        if (findViewById<EditText>(R.id.member_account).text.isNullOrEmpty()){
                            toastyError("请输入想要邀请的账号")
                        }else{
                            // The entered account is sent under the "phone" key, alongside
                            // "homeId".
                            val map = HashMap<String,Any>()
                            map["homeId"] = mHomeId
                            map["phone"] = findViewById<EditText>(R.id.member_account).text.toString()
                            mViewModel.inviteMember(map)
                        }
                    }
                }
            }
        }
    }
}
