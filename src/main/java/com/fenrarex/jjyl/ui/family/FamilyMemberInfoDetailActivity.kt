/*
 * Shows one family member's name, phone, role and avatar, read from the Parcelable passed in the
 * launching Intent, and lets the family's creator remove that member. The three extras are lazy
 * and are read on first use. The click handler sends the delete request through
 * FamilyViewModel.deleteMember. The observer on mDeleteMember then either closes the screen with a
 * delete_member flag or shows the error.
 */
package com.fenrarex.jjyl.ui.family

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.visible
import com.torsavik.comment.ext.parseState
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.finish
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.entity.family.HomeListEntity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.viewmodel.FamilyViewModel

import de.hdodenhof.circleimageview.CircleImageView

/**
 * 展示的是家庭成员的详细信息
 */
class FamilyMemberInfoDetailActivity : BaseActivity<FamilyViewModel>() {

    /**
     * Null when the extra is missing, which is why initData and the delete branch check it before
     * every member!! dereference.
     */
    private val member by lazy {
        intent.getParcelableExtra<HomeListEntity.Member>("member")
    }

    /**
     * Compared with the stored userId to decide whether the current user created the family.
     */
    private val createUserId by lazy {
        intent.getStringExtra("created_userId")
    }

    /**
     * Defaults to 0 when the extra is absent, and the delete handler treats 0 as having no home.
     */
    private val mHomeId by lazy {
        intent.getLongExtra("home_id", 0L)
    }

    override fun initData() {

        if(member == null) {
            toastyError("成员信息异常,请返回后重试")
        }else {
            findViewById<TextView>(R.id.member_name).text = member!!.name
            findViewById<TextView>(R.id.link_account).text = member!!.phone
            findViewById<TextView>(R.id.family_role).apply {
                text = member!!.roleStr
            }
            Glide.with(this@FamilyMemberInfoDetailActivity)
                .load(member!!.headImage)
                .into(findViewById<CircleImageView>(R.id.head_pic))
            // 只有家庭创建者才能删除除自己以外的成员
            if(getSpValue("NotSaveSpKey", "userId","") == createUserId && getSpValue("NotSaveSpKey", "userId","") != member!!.userId ) {
                // Example: stored userId "7", creator "7" and member "9" reveal the button, while
                // the creator viewing their own entry, member "7", does not.
                findViewById<BLTextView>(R.id.delete_member).visible()
            }

        }

    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun layoutId(): Int {
        return R.layout.activity_family_member_info_detail
    }

    override fun onViewClick() {
        setOnclickNoRepeat(
            findViewById<BLTextView>(R.id.delete_member),
            findViewById<ImageView>(R.id.back)
        ) {

            when(it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
                R.id.delete_member -> {

                    // Example: a launch without home_id gives mHomeId 0, so tapping delete only
                    // shows the error toast and sends no request.
                    if(mHomeId == 0L || member == null){
                        toastyError("信息异常,无法操作")
                    }else {
                        mViewModel.deleteMember(mHomeId, member!!.userId)
                    }


                }

            }

        }
    }

    override fun createObserver() {

        mViewModel.mDeleteMember.observe(this@FamilyMemberInfoDetailActivity) {

            parseState(
                it,
                {
                    toastySuccess("操作成功")
                    // On success the Intent handed to finish carries delete_member = true. On
                    // failure the screen stays open and shows the returned errorMsg.
                    finish(Intent().putExtra("delete_member", true))
                },{
                    toastyError(it.errorMsg)
                }
            )
        }
    }
}
