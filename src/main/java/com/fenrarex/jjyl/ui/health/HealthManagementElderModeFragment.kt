/*
 * Elder-mode health tab: a three-column grid of thirteen fixed tiles. Positions 1 and 2 open the
 * health-record and medication-record screens directly. Every other position opens
 * ElderModelFunctionActivity with that position as its "type" extra, so the list order is the
 * contract with that activity. Every tap also plays a click voice clip chosen by position.
 */
package com.fenrarex.jjyl.ui.health

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.gyf.immersionbar.ImmersionBar
import com.bellatix.activitymessenger.startActivity
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.ElderModeFunctionAdapter
import com.fenrarex.jjyl.base.BaseFragment
import com.fenrarex.jjyl.entity.ElderModeFunctionItem
import com.fenrarex.jjyl.ui.eldermode.healthmanager.ElderModelFunctionActivity
import com.fenrarex.jjyl.ui.health.drug.DrugTakingRecordActivity
import com.fenrarex.jjyl.ui.medical.PersonalHealthDocumentActivity
import com.fenrarex.jjyl.util.PlayClickVoiceManger

/**
 * Elder-mode health tab. Tile positions 0 and 3..12 are the ElderModelFunctionActivity types, and
 * each tile's voice clip is position + 14.
 */
class HealthManagementElderModeFragment : BaseFragment<BaseViewModel>() {
    private val adapter by lazy { ElderModeFunctionAdapter() }

    override fun layoutId() = R.layout.fragment_health_management_elder_mode

    override fun initView(savedInstanceState: Bundle?) {
        // initView only attaches the layout manager and adapter; the items are set later in
        // initData.
        requireView().findViewById<RecyclerView>(R.id.rv).let {
            it.layoutManager = GridLayoutManager(requireContext(), 3)
            it.adapter = adapter
        }
    }

    override fun initData() {
        // Index positions matter. For example, 体温 is at 11 and 呼吸 at 12, and those numbers are
        // sent as the type and used to pick the voice clip.
        adapter.setList(
            listOf(
                ElderModeFunctionItem("今日步数", R.mipmap.elder_mode_health_manager_step_run),
                ElderModeFunctionItem("健康档案", R.mipmap.elder_mode_function_mine_personal_info),
                ElderModeFunctionItem("用药提醒", R.mipmap.elder_mode_function_mine_remainder),
                ElderModeFunctionItem("健康饮食", R.mipmap.elder_mode_health_manager_diet_record),
                ElderModeFunctionItem("家庭作息", R.mipmap.elder_mode_health_manager_step_toady),
                ElderModeFunctionItem("血压", R.mipmap.blood_pressure_ic),
                ElderModeFunctionItem("体重", R.mipmap.weight_ic),
                ElderModeFunctionItem("血氧饱和度", R.mipmap.blood_oxygen_saturation_ic),
                ElderModeFunctionItem("心率", R.mipmap.heart_rate_ic),
                ElderModeFunctionItem("睡眠", R.mipmap.family_schedule_sleep_ic),
                ElderModeFunctionItem("血糖", R.mipmap.elder_mode_health_manager_data),
                ElderModeFunctionItem("体温", R.mipmap.temperature_ic),
                ElderModeFunctionItem("呼吸", R.mipmap.elder_mode_health_manager_data)
            )
        )
    }

    override fun onViewClick() {
        adapter.setOnItemClickListener { _, _, position ->
            when (position) {
                // Positions 1 and 2 bypass the function activity.
                1 -> startActivity<PersonalHealthDocumentActivity>()
                2 -> startActivity<DrugTakingRecordActivity>()
                else -> startActivity<ElderModelFunctionActivity>("type" to position)
            }
            // Plays after the launch call for every position. For example, tile 0 plays clip 14
            // and tile 12 plays 26.
            PlayClickVoiceManger.getInstance().play(position + 14)
        }
    }

    override fun initImmersionBar() {
        // Sets the status bar to colorPrimary with fitsSystemWindows, so the content sits below
        // the bar.
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColorInt(resources.getColor(R.color.colorPrimary))
            .init()
    }
}
