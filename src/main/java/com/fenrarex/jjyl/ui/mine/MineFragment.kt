/*
 * Runs the profile screen: it asks MineViewModel for the user's info and reward-point total, keyed
 * by the userId stored under the "NotSaveSpKey" preferences, and fills the layout's synthetic
 * views with the results. The observers in createObserver turn each result into UI updates or
 * error messages, and initData and onResume send the requests those observers answer. A
 * "changeSuccess" event on LiveEventBus reloads the profile, and each resume reloads the points.
 * Taps on the menu rows open other screens. The response-process row is the exception: it first
 * runs a view-model check, and only a successful result opens the next screen.
 */
package com.fenrarex.jjyl.ui.mine

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.putSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toast
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.noober.background.view.BLConstraintLayout
import com.noober.background.view.BLTextView
import com.bellatix.activitymessenger.startActivity
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.ui.dialog.ConfirmDialog
import com.fenrarex.jjyl.ui.device.DevicesManagerActivity
import com.fenrarex.jjyl.ui.family.FamilyMangerActivity
import com.fenrarex.jjyl.ui.medical.RewardPointsQuestActivity
import com.fenrarex.jjyl.ui.relatives.RelativesManger
import com.fenrarex.jjyl.ui.relatives.RelativesMangerActivity
import com.fenrarex.jjyl.util.CustomEventHelper
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.MineViewModel
import kotlinx.android.synthetic.main.fragment_mine.*

class MineFragment :
    com.fenrarex.jjyl.base.BaseFragment<MineViewModel>() {

    override fun initImmersionBar() {
        // ImmersionBar sizes top_view to the status-bar height, so the content below it clears the
        // system bar.
        ImmersionBar.with(this).statusBarView(top_view).init()
    }

    override fun layoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun lazyLoadData() {
    }

    override fun onLazyAfterView() {
    }

    override fun createObserver() {
        // On success, parseState gives the user record. Name and phone are shown, and urgentPhone
        // and headImage are written to preferences for other screens to read. On failure, the
        // error message is shown as a toast.
        mViewModel.mUserInfoViewModel.observe(this, Observer { resultState->
            parseState(resultState, { result->
                user_name.text = result.userName
                user_acc.text = result.phone
                putSpValue("NotSaveSpKey", "urgentPhone", result.urgentPhone)
                // headImage is saved only when non-blank, so an empty value from the server leaves
                // the earlier saved image in place.
                if(!result.headImage.isNullOrBlank()){
                    putSpValue("NotSaveSpKey", "headImage", result.headImage)
                }
                // This check and the one below are opposites, so exactly one Glide load runs: null
                // or "" shows the bundled default avatar.
                if(result.headImage.isNullOrEmpty()){
                    Glide.with(this@MineFragment).load(R.mipmap.default_head_img).into(head_pic)
                }
                if(!result.headImage.isNullOrEmpty()){
                    Glide.with(this@MineFragment).load(result.headImage).into(head_pic)
                    // The `!!` cannot throw here, because the enclosing check has already excluded
                    // null.
                    RelativesManger.getInstance().setMyHeadImage(result.headImage!!)
                }

            }, {
                mActivity.toast(it.errorMsg)
            })
        })

        // A null or blank total shows the label with 0. Any other value is appended as is: "120"
        // becomes "积分值120".
        mViewModel.mRewardTotalPoints.observe(this, Observer { resultState ->
            parseState(resultState, { it ->
                if (it.isNullOrBlank()){
                    reward_points_tv.text = "积分值0"
                }else{
                    reward_points_tv.text = "积分值${it}"
                }

            }, {
                requireContext().toastyError(it.errorMsg)
            })
        })

        // The check's success value is ignored, and success just opens
        // SettingResponseProcessActivity. On failure, a ConfirmDialog with mustConfirm = true
        // shows the server's message.
        mViewModel.mCheckResponseProcess.observe(this, Observer { resultState->
            parseState(resultState, { result->
                startActivity<SettingResponseProcessActivity>()
            }, {
                ConfirmDialog.newInstance("提示",it.errorMsg,
                    confirmText = "确定", mustConfirm = true
                ).show(parentFragmentManager,"")
            })
        })
    }




    override fun initData() {
        // If no userId has been saved, the empty default is sent as the id.
        mViewModel.getByUserId(getSpValue("NotSaveSpKey", "userId", ""))
        // Refetches the user info whenever a "changeSuccess" event carries true. This is tied to
        // the fragment's lifecycle. javaObjectType gives the boxed Boolean
        // class the bus needs.
        LiveEventBus.get("changeSuccess", Boolean::class.javaObjectType).observe(this, Observer {
            if (it){
                mViewModel.getByUserId(getSpValue("NotSaveSpKey", "userId", ""))
            }
        })
        // The same points request runs again in onResume, with the same false flag.
        mViewModel.getRewardTotalPoints(getSpValue("NotSaveSpKey", "userId", ""),false)
    }

    override fun onViewClick() {
        // One debounced handler covers every listed view, and the `when` below picks the action by
        // view id. A view with no branch there is registered but does nothing when tapped.
        setOnclickNoRepeat(
            requireView().findViewById<FrameLayout>(R.id.fl),
            requireView().findViewById<BLTextView>(R.id.notification),
            requireView().findViewById<BLTextView>(R.id.family_manger),
            requireView().findViewById<LinearLayout>(R.id.message_center),
            requireView().findViewById<BLTextView>(R.id.notification),
            requireView().findViewById<BLTextView>(R.id.response_process),
            requireView().findViewById<BLTextView>(R.id.data_report),
            requireView().findViewById<BLTextView>(R.id.personal_file),
            requireView().findViewById<BLTextView>(R.id.feed_back),
            requireView().findViewById<BLTextView>(R.id.setting),
            requireView().findViewById<BLTextView>(R.id.service_careline),
            requireView().findViewById<BLTextView>(R.id.my_invite_code),
            requireView().findViewById<BLTextView>(R.id.input_invite_code),
            requireView().findViewById<LinearLayout>(R.id.my_relatives_layout),
            requireView().findViewById<LinearLayout>(R.id.devices_manager),
            requireView().findViewById<BLConstraintLayout>(R.id.reward_points_des_layout),
            requireView().findViewById<TextView>(R.id.reward_points_tv)
        ) {
            when (it.id) {
                R.id.data_report -> {
                    startActivity<DataReportActivity>()
                }
                R.id.personal_file -> {
                    startActivity<PersonalInfoActivity>()
                }
                // The points label and the layout around it lead to the same place: the quest
                // screen opens, and a REWARD_POINTS custom event is recorded with the default
                // context map.
                R.id.reward_points_des_layout,R.id.reward_points_tv->{
                    startActivity<RewardPointsQuestActivity>()
                    CustomEventHelper.customEvent(
                        CustomEventHelper.defaultMap(requireContext()),
                        CustomEventHelper.EventType.REWARD_POINTS.type
                    )
                }
                R.id.feed_back -> {
                    startActivity<FeedBackListActivity>()
                }
                R.id.setting -> {
                    startActivity<SettingActivity>()
                }
                R.id.response_process -> {
                    // Nothing opens here. Navigation waits for the mCheckResponseProcess observer,
                    // which opens the screen or shows the dialog.
                    mViewModel.checkResponseProcess(getSpValue("NotSaveSpKey", "userId", ""))
                }
                R.id.service_careline -> {
                    startActivity<ServiceCareLineActivity>()
                }
                R.id.my_invite_code -> startActivity<MyInviteCodeActivity>()
                R.id.input_invite_code -> startActivity<InputInviteCodeActivity>()
                R.id.my_relatives_layout -> startActivity<RelativesMangerActivity>()
                R.id.notification -> startActivity<ReminderSettingsActivity>()
                R.id.message_center -> startActivity<MsgActivity>()
                R.id.devices_manager -> startActivity<DevicesManagerActivity>()
                R.id.family_manger -> startActivity<FamilyMangerActivity>()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The total is fetched again each time the fragment resumes, so points earned on the quest
        // screen appear on return.
        mViewModel.getRewardTotalPoints(getSpValue("NotSaveSpKey", "userId", ""),false)
    }


}
