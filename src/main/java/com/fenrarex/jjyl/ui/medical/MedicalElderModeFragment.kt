/*
 * Shows the elder-mode home screen: a three-column grid of eight function tiles and a notification
 * strip above it. initData builds the tile list, and onViewClick maps each tile's position to an
 * activity launch plus a click sound. The notification strip is re-requested on every onResume,
 * and the observer in createObserver rebuilds it. The response-process tile does not navigate
 * directly: it asks the view model, whose result either opens the settings screen or shows an
 * error dialog.
 */
package com.fenrarex.jjyl.ui.medical

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.view.clickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.gyf.immersionbar.ImmersionBar
import com.noober.background.view.BLLinearLayout
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.ElderModeFunctionAdapter
import com.fenrarex.jjyl.base.BaseFragment
import com.fenrarex.jjyl.entity.ElderModeFunctionItem
import com.fenrarex.jjyl.ui.device.DevicesManagerActivity
import com.fenrarex.jjyl.ui.dialog.ConfirmDialog
import com.fenrarex.jjyl.ui.homeservice.HomeServiceActivity
import com.fenrarex.jjyl.ui.homeservice.HomeServiceMapActivity
import com.fenrarex.jjyl.ui.mine.MsgActivity
import com.fenrarex.jjyl.ui.mine.SettingElderModeActivity
import com.fenrarex.jjyl.ui.mine.SettingResponseProcessActivity
import com.fenrarex.jjyl.ui.news.HealthInfoElderModeActivity
import com.fenrarex.jjyl.util.CustomEventHelper
import com.fenrarex.jjyl.util.PlayClickVoiceManger
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.MedicalCareViewModel

class MedicalElderModeFragment : BaseFragment<MedicalCareViewModel>() {

    /**
     * Created on first access in initView; initData and onViewClick then use this same instance.
     */
    private val adapter by lazy {
        ElderModeFunctionAdapter()
    }

    override fun layoutId() = R.layout.fragment_medical_elder_mode

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.rv).apply {
            // With three columns, the eight tiles fill two full rows and a third row of two.
            layoutManager = GridLayoutManager(requireContext(), 3)
            adapter = this@MedicalElderModeFragment.adapter
        }
    }

    /**
     * Left empty; the notification fetch happens in onResume instead, so it repeats on every
     * return to this screen.
     */
    override fun lazyLoadData() {}

    override fun initData() {
        val list = mutableListOf<ElderModeFunctionItem>()
        // The index order here fixes each tile's adapter position, which the when in onViewClick
        // reads. Reordering the tiles requires remapping both places.
        for (i in 0..7) {
            list += when(i) {
                0 -> ElderModeFunctionItem("设备管理", R.mipmap.elder_mode_function_home_devices)
                1 -> ElderModeFunctionItem("响应机制", R.mipmap.elder_mode_function_home_setting_response_process)
                2 -> ElderModeFunctionItem("养老地图", R.mipmap.elder_mode_function_home_services_map)
                3 -> ElderModeFunctionItem("养老服务", R.mipmap.elder_mode_function_medical_service)
                4 -> ElderModeFunctionItem("健康头条", R.mipmap.elder_mode_function_medical_header)
                5 -> ElderModeFunctionItem("老年大学", R.mipmap.elder_mode_function_medical_university)
                6 -> ElderModeFunctionItem("健康讲座", R.mipmap.elder_mode_function_medical_speech)
                7 -> ElderModeFunctionItem("操作讲解", R.mipmap.elder_mode_function_medical_handle)
                else -> ElderModeFunctionItem("暂不支持")
            }
        }
        // Replaces any earlier contents, so calling initData again does not duplicate the tiles.
        adapter.setList(list)
    }

    override fun onViewClick() {
        requireView().findViewById<TextView>(R.id.cancel_elder_model_btn).clickNoRepeat {
            // If the fragment has no activity, nothing is launched, but the sound below still
            // plays.
            activity?.let { it.startActivity(Intent(it, SettingElderModeActivity::class.java).putExtras()) }
            PlayClickVoiceManger.getInstance().play(13)
        }
        adapter.setOnItemClickListener { _, _, position ->
            when (position) {
                0 -> {
                    activity?.let { it.startActivity(Intent(it, DevicesManagerActivity::class.java).putExtras()) }
                    PlayClickVoiceManger.getInstance().play(28)
                }
                1 -> {
                    // The userId falls back to an empty string when it is not stored. Navigation
                    // waits for mCheckResponseProcess in createObserver.
                    mViewModel.checkResponseProcess(getSpValue("NotSaveSpKey", "userId", ""))
                    PlayClickVoiceManger.getInstance().play(39)

                }
                2 -> {
                    activity?.let { it.startActivity(Intent(it, HomeServiceMapActivity::class.java).putExtras()) }
                    PlayClickVoiceManger.getInstance().play(40)

                }
                3-> {
                    activity?.let { it.startActivity(Intent(it, HomeServiceActivity::class.java).putExtras()) }
                    // Logs a custom event using the default parameter map alongside the launch.
                    CustomEventHelper.customEvent(CustomEventHelper.defaultMap(requireContext()), CustomEventHelper.EventType.HOME_SERVICE.type)
                    PlayClickVoiceManger.getInstance().play(7)
                }
                4 -> {
                    // Tiles 4 to 7 open the same activity and differ only by the "type" extra,
                    // which is 0, 3, 1 and 2 respectively rather than in tile order.
                    activity?.let { it.startActivity(Intent(it, HealthInfoElderModeActivity::class.java).putExtras("type" to 0)) }
                    PlayClickVoiceManger.getInstance().play(8)
                }
                5 -> {
                    activity?.let { it.startActivity(Intent(it, HealthInfoElderModeActivity::class.java).putExtras("type" to 3)) }
                    PlayClickVoiceManger.getInstance().play(9)
                }
                6 -> {
                    activity?.let { it.startActivity(Intent(it, HealthInfoElderModeActivity::class.java).putExtras("type" to 1)) }
                    PlayClickVoiceManger.getInstance().play(10)
                }
                7 -> {
                    activity?.let { it.startActivity(Intent(it, HealthInfoElderModeActivity::class.java).putExtras("type" to 2)) }
                    PlayClickVoiceManger.getInstance().play(11)
                }
                else -> {
                    requireContext().toastyError("暂不支持的功能")
                }
            }
        }
    }

    override fun createObserver() {
        // The observer is tied to the fragment's own lifecycle; every emission redraws the strip
        // from scratch.
        mViewModel.mHomePageNotifications.observe(this, {
            parseState(it, {
                // Clearing first stops rows from piling up, since a new list arrives after each
                // onResume.
                requireView().findViewById<BLLinearLayout>(R.id.notification_layout).removeAllViews()
                // An empty list hides the strip and drops its click listener, so a hidden strip
                // cannot open MsgActivity.
                if (it.isEmpty()) {
                    requireView().findViewById<BLLinearLayout>(R.id.notification_layout).setOnClickListener(null)
                    requireView().findViewById<BLLinearLayout>(R.id.notification_layout).gone()
                } else {
                    requireView().findViewById<BLLinearLayout>(R.id.notification_layout).visible()
                    requireView().findViewById<BLLinearLayout>(R.id.notification_layout).setOnClickListener {
                        activity?.let { it.startActivity(Intent(it, MsgActivity::class.java).putExtras()) }
                        PlayClickVoiceManger.getInstance().play(12)
                    }
                    for (item in it) {
                        // Inflated without a parent, so the layout params are set by hand below.
                        // Each row spans the full width, and its height is the dp40 dimension in
                        // pixels, truncated to an int.
                        val view = LayoutInflater.from(requireContext()).inflate(R.layout.item_home_medical_notification, null)
                        view.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                            resources.getDimension(R.dimen.dp40).toInt())
                        view.findViewById<TextView>(R.id.time_tv).text = item.createTime
                        view.findViewById<TextView>(R.id.content_tv).text = item.content
                        requireView().findViewById<BLLinearLayout>(R.id.notification_layout).addView(view)
                    }
                }
            }, {
                // On failure the strip is hidden the same way as for an empty list.
                requireView().findViewById<BLLinearLayout>(R.id.notification_layout).setOnClickListener(null)
                requireView().findViewById<BLLinearLayout>(R.id.notification_layout).gone()
            })
        })
        mViewModel.mCheckResponseProcess.observe(this, {
            parseState(it, {
                // On success the response-process settings screen opens; the response payload
                // itself is not read.
                activity?.let { it.startActivity(Intent(it, SettingResponseProcessActivity::class.java).putExtras()) }
            }, { exp ->
                ConfirmDialog.newInstance("提示", exp.errorMsg, confirmText = "确定", cancelText = "").show(parentFragmentManager,"")
            })
        })
    }

    override fun initImmersionBar() {
        // The status bar takes the primary color, and fitsSystemWindows keeps the content below
        // it.
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColorInt(resources.getColor(R.color.colorPrimary))
            .init()
    }

    override fun onResume() {
        super.onResume()
        // Fetching on each resume means the strip is current when the user returns, for example
        // from MsgActivity.
        mViewModel.getHomePageNotifications(getSpValue("NotSaveSpKey", "userId", ""))
    }
}
