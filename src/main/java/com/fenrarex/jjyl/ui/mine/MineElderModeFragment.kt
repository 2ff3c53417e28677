/*
 * Builds the elder-mode "mine" screen: a three-column grid of thirteen function tiles, plus a
 * header showing the user's name, phone, avatar and reward points. initData fills the adapter and
 * asks MineViewModel for user info and the point total, keyed by the stored userId. createObserver
 * renders those results when they arrive, so requests and rendering meet only through the view
 * model's live data. A tile's list position is also its action in onViewClick, so the order built
 * in initData and the click branches must stay in step.
 */
package com.fenrarex.jjyl.ui.mine

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.putSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toast
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.bellatix.activitymessenger.startActivity
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.ElderModeFunctionAdapter
import com.fenrarex.jjyl.base.BaseFragment
import com.fenrarex.jjyl.entity.ElderModeFunctionItem
import com.fenrarex.jjyl.ui.device.DevicesManagerActivity
import com.fenrarex.jjyl.ui.health.clockin.HealthCheckInActivity
import com.fenrarex.jjyl.ui.medical.RewardPointsQuestActivity
import com.fenrarex.jjyl.ui.relatives.RelativesMangerActivity
import com.fenrarex.jjyl.ui.dialog.ConfirmDialog
import com.fenrarex.jjyl.ui.relatives.RelativesManger
import com.fenrarex.jjyl.util.CustomEventHelper
import com.fenrarex.jjyl.util.PlayClickVoiceManger
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.MineViewModel
import de.hdodenhof.circleimageview.CircleImageView

class MineElderModeFragment : BaseFragment<MineViewModel>() {
    /**
     * Created on first access; initView attaches this instance to the grid, and initData and
     * onViewClick fill it and listen to it.
     */
    private val adapter
            by lazy { ElderModeFunctionAdapter() }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.rv).let {
            // With three columns, the thirteen tiles fill four rows of three, and the last tile
            // sits alone on a fifth row.
            it.layoutManager = GridLayoutManager(requireContext(), 3)
            it.adapter = adapter
        }
    }

    override fun initData() {
        val data = arrayListOf<ElderModeFunctionItem>().let {
            // The range is inclusive, so thirteen items are built. Each index becomes the position
            // that the item click listener switches on, so inserting or reordering a case shifts
            // every action after it.
            for (index in 0..12) {
                it.add(
                    when(index){
                        0->ElderModeFunctionItem("我的亲友", R.mipmap.elder_mode_function_mine_relatives)
                        1->ElderModeFunctionItem("设备管理", R.mipmap.elder_mode_function_mine_devices)
                        2->ElderModeFunctionItem("消息中心", R.mipmap.elder_mode_function_mine_msg)
                        3->ElderModeFunctionItem("提醒设置", R.mipmap.elder_mode_function_mine_remainder)
                        4->ElderModeFunctionItem("数据报告", R.mipmap.elder_mode_function_mine_report)
                        5->ElderModeFunctionItem("个人信息", R.mipmap.elder_mode_function_mine_personal_info)
                        6->ElderModeFunctionItem("邀请好友", R.mipmap.elder_mode_function_mine_invite)
                        7->ElderModeFunctionItem("邀请码", R.mipmap.elder_mode_function_mine_code)
                        8->ElderModeFunctionItem("意见反馈", R.mipmap.elder_mode_function_mine_feedback)
                        9->ElderModeFunctionItem("服务热线",R.mipmap.elder_mode_function_mine_hot_line)
                        10->ElderModeFunctionItem("每日打卡",R.mipmap.elder_mode_function_mine_clock_in)
                        11->ElderModeFunctionItem("设置",R.mipmap.elder_mode_function_mine_setting)
                        12->ElderModeFunctionItem("响应机制",R.mipmap.elder_mode_function_mine_setting_response_process)
                        else->ElderModeFunctionItem("暂不支持")
                    }
                )
            }
            // let returns the filled list, so data holds the thirteen items.
            it
        }
        adapter.setList(data)

        // The userId is read with "" as the default; the result arrives in mUserInfoViewModel,
        // which createObserver renders.
        mViewModel.getByUserId(getSpValue("NotSaveSpKey", "userId", ""))

        // Reload the user info whenever another screen reports a successful change
        LiveEventBus.get("changeSuccess", Boolean::class.java).observe(viewLifecycleOwner) {
            // Only a true payload triggers a reload, and a false one is ignored. The subscription
            // is tied to viewLifecycleOwner, so it ends with the view.
            if (it) {
                mViewModel.getByUserId(getSpValue("NotSaveSpKey", "userId", ""))
            }

        }

        // onResume requests the same total again, so when the screen first shows, both calls may
        // fire.
        mViewModel.getRewardTotalPoints(getSpValue("NotSaveSpKey", "userId", ""),false)
    }


    override fun onViewClick() {
        // Both the description layout and the points text open the same quest screen and log the
        // same REWARD_POINTS event.
        setOnclickNoRepeat(
            requireView().findViewById<View>(R.id.reward_points_des_layout),
            requireView().findViewById<TextView>(R.id.reward_points_tv)
        ) {
            when(it.id){
                R.id.reward_points_des_layout,R.id.reward_points_tv->{
                    startActivity<RewardPointsQuestActivity>()
                    CustomEventHelper.customEvent(
                        CustomEventHelper.defaultMap(requireContext()),
                        CustomEventHelper.EventType.REWARD_POINTS.type
                    )
                }
            }

        }
        // The position, not the item's content, picks the action, matching the order built in
        // initData. Each branch also plays its own sound index, running from 27 to 39 in tile
        // order.
        adapter.setOnItemClickListener { adapter, view, position ->
            when(position){
                0->{
                    startActivity<RelativesMangerActivity>()
                    PlayClickVoiceManger.getInstance().play(27)
                }
                1->{
                    startActivity<DevicesManagerActivity>()
                    PlayClickVoiceManger.getInstance().play(28)
                }
                2->{
                    startActivity<MsgActivity>()
                    PlayClickVoiceManger.getInstance().play(29)
                }
                3->{
                    startActivity<ReminderSettingsActivity>()
                    PlayClickVoiceManger.getInstance().play(30)
                }
                4->{
                    startActivity<DataReportActivity>()
                    PlayClickVoiceManger.getInstance().play(31)
                }
                5->{
                    startActivity<PersonalInfoActivity>()
                    PlayClickVoiceManger.getInstance().play(32)
                }
                6->{
                    startActivity<MyInviteCodeActivity>()
                    PlayClickVoiceManger.getInstance().play(33)
                }
                7->{
                    startActivity<InputInviteCodeActivity>()
                    PlayClickVoiceManger.getInstance().play(34)
                }
                8->{
                    startActivity<FeedBackListActivity>()
                    PlayClickVoiceManger.getInstance().play(35)
                }
                9->{
                    startActivity<ServiceCareLineActivity>()
                    PlayClickVoiceManger.getInstance().play(36)
                }
                10->{
                    startActivity<HealthCheckInActivity>()
                    PlayClickVoiceManger.getInstance().play(37)
                }
                11->{
                    startActivity<SettingActivity>()
                    PlayClickVoiceManger.getInstance().play(38)
                }
                // Unlike the other tiles, this one does not navigate directly. It asks the view
                // model to check first, and the mCheckResponseProcess observer then either opens
                // the setup screen or shows the error.
                12->{
                    mViewModel.checkResponseProcess(getSpValue("NotSaveSpKey", "userId", ""))
                    PlayClickVoiceManger.getInstance().play(39)
                }
                else->{
                    requireContext().toastyError("暂不支持的功能")
                }
            }
        }

    }

    /**
     * The total is refreshed on every resume, so a total changed on another screen shows when the
     * user returns.
     */
    override fun onResume() {
        super.onResume()
        mViewModel.getRewardTotalPoints(getSpValue("NotSaveSpKey", "userId", ""),false)
    }

    override fun createObserver() {
        // On success, fills the name and phone views, stores urgentPhone, and loads the avatar.
        // Errors go to a toast shown through the hosting activity.
        mViewModel.mUserInfoViewModel.observe(this) { resultState ->
            parseState(resultState, {
                requireView().findViewById<TextView>(R.id.user_name).text = it.userName
                requireView().findViewById<TextView>(R.id.user_acc).text = it.phone
                putSpValue("NotSaveSpKey", "urgentPhone", it.urgentPhone)
                // Only a non-blank image replaces the stored headImage, so a blank response keeps
                // the previous value.
                if (!it.headImage.isNullOrBlank()) {
                    putSpValue("NotSaveSpKey", "headImage", it.headImage)
                }
                // A null or empty headImage falls back to the bundled default avatar.
                val isHeadImageNull = it.headImage.isNullOrEmpty()
                if (isHeadImageNull) {
                    Glide.with(this)
                        .load(R.mipmap.default_head_img)
                        .into(requireView().findViewById<CircleImageView>(R.id.head_pic))
                }

                // Any other value is loaded by Glide and passed to RelativesManger. The !! holds
                // because this branch excludes null.
                if (!isHeadImageNull) {
                    Glide.with(this)
                        .load(it.headImage)
                        .into(requireView().findViewById<CircleImageView>(R.id.head_pic))
                    RelativesManger.getInstance().setMyHeadImage(it.headImage!!)
                }
            }, {
                mActivity.toast(it.errorMsg)
            })
        }


        mViewModel.mRewardTotalPoints.observe(this){
            // A blank total shows "积分值0"; otherwise the string is appended as is, so "120" gives
            // "积分值120".
            parseState(resultState = it, onSuccess = {data->
                if (data.isBlank()){
                    requireView().findViewById<TextView>(R.id.reward_points_tv).text = "积分值0"
                }else{
                    requireView().findViewById<TextView>(R.id.reward_points_tv).text = "积分值${data}"
                }
            }, onError = {err->
                requireContext().toastyError(err.errorMsg)
            })
        }

        // On success the data is ignored and the setup screen opens. On error, the message is
        // shown in a ConfirmDialog on parentFragmentManager with an empty tag.
        mViewModel.mCheckResponseProcess.observe(this){
            parseState(resultState = it, onSuccess = {data->
                startActivity<SettingResponseProcessActivity>()
            }, onError = {err->
                ConfirmDialog.newInstance(
                    title = "提示",
                    content = err.errorMsg,
                    confirmText = "确定",
                    cancelText = "取消"
                ).show(parentFragmentManager,"")

            })
        }

    }

    /**
     * This layout supplies rv, the header views and the reward_points_* ids that the methods above
     * look up.
     */
    override fun layoutId(): Int = R.layout.fragment_mine_elder_mode

    /**
     * Left empty because all loading happens in initData, onResume and the event subscription.
     */
    override fun lazyLoadData() {}

    override fun initImmersionBar() {
        // Colours the status bar with colorPrimary and fits the content below the system windows.
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColorInt(resources.getColor(R.color.colorPrimary))
            .init()
    }
}
