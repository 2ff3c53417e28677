/*
 * Shows an elder-mode step-count screen with three function tiles and a data panel for the
 * currently selected relative. getFunctions builds the tiles, and onFunctionClick maps each tile's
 * position to a web page or activity. requestData asks the view model for movement data. The
 * observer set up in createObserver then fills the step, distance, calorie, active-time and rank
 * views. Showing the panel depends on the selected relative's id.
 */
package com.fenrarex.jjyl.ui.eldermode.healthmanager

import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.Observer
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.ElderModeFunctionItem
import com.fenrarex.jjyl.network.ApiService
import com.fenrarex.jjyl.ui.health.FamilyScheduleActivity
import com.fenrarex.jjyl.ui.health.HealthMangerWebActivity
import com.fenrarex.jjyl.ui.health.StepRankActivity
import com.fenrarex.jjyl.ui.relatives.RelativesManger
import com.fenrarex.jjyl.util.CustomEventHelper
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.HealthManagementViewModel

class StepCountFragment : BaseElderModelFunctionFragment() {
    override fun dataLayoutId(): Int {
        return R.layout.fragment_elder_mode_function_step_count
    }

    override fun getFunctions(): MutableList<ElderModeFunctionItem> {
        val functions = mutableListOf<ElderModeFunctionItem>()

        // Tiles are added in index order, so a tile's position in the list is the position that
        // onFunctionClick receives.
        for (index in 0..2) {
            when (index) {
                0 -> {
                    functions.add(ElderModeFunctionItem("步数统计",R.mipmap.elder_mode_health_manager_step_run))
                }
                1 -> {
                    functions.add(ElderModeFunctionItem("步数排名",R.mipmap.elder_mode_health_manager_step_count))
                }
                2 -> {
                    functions.add(ElderModeFunctionItem("今日活跃",R.mipmap.elder_mode_health_manager_step_toady))
                }
                else -> functions.add(ElderModeFunctionItem("暂不支持"))
            }
        }

        return functions
    }

    /**
     * The positions here must stay in step with the tile order built in getFunctions, because the
     * list itself is never checked.
     */
    override fun onFunctionClick(position: Int, function: ElderModeFunctionItem) {
        when (position) {
            0 -> {
                val url = ApiService.base_URL+"mobile/index.html#/movement?userId="
                // activity is null when the fragment is detached; in that case no screen opens.
                activity?.let {
                    it.startActivity(
                        Intent(it, HealthMangerWebActivity::class.java).putExtras(
                            "url" to url,
                            "title" to "运动"
                        )
                    )
                }
            }
            1 -> {
                activity?.let {
                    it.startActivity(Intent(it, StepRankActivity::class.java).putExtras())
                }
                // The analytics event is logged even when activity is null and nothing was
                // started.
                CustomEventHelper.customEvent(
                    CustomEventHelper.defaultMap(requireContext()),
                    CustomEventHelper.EventType.STEP_RANK.type
                )
            }
            2 -> {
                activity?.let {
                    it.startActivity(Intent(it, FamilyScheduleActivity::class.java).putExtras())
                }
                CustomEventHelper.customEvent(
                    CustomEventHelper.defaultMap(requireContext()),
                    CustomEventHelper.EventType.FAMILY_ACTIVE.type
                )
            }
            else -> {
                requireContext().toastyError("暂不支持")
            }
        }
    }

    override fun requestData() {
        // The result is not returned here; it arrives through mMovement, which createObserver
        // observes.
        mViewModel.selectMovement(RelativesManger.getInstance().getCurrentRelative().getUserId())
    }

    override fun createObserver() {
        mViewModel.mMovement.observe(this, Observer { result ->
            parseState(result, {
                // The flag is true only when the selected relative's id matches the userId read
                // from the "NotSaveSpKey" preferences.
                showDataAndFunctionLayout(RelativesManger.getInstance().getCurrentRelative().getUserId()==
                        getSpValue("NotSaveSpKey","userId","") )
                requireView().findViewById<TextView>(R.id.step_count_tv).text = it.stepCount
                requireView().findViewById<TextView>(R.id.kilometer).text = it.mileage
                requireView().findViewById<TextView>(R.id.kcal).text = it.burnCalories
                // A null or empty active time is shown as "0H"; otherwise the value gets an "H"
                // suffix, so "2.5" becomes "2.5H".
                if (it.todayActiveTime.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(R.id.activity_time_tv).text = "0H"
                }else{
                    requireView().findViewById<TextView>(R.id.activity_time_tv).text = "${it.todayActiveTime}H"
                }
                requireView().findViewById<TextView>(R.id.step_rank_tv).text = "${it.stepRank}名"
            }, {
                // A failed request only shows a toast, and the views keep their previous text.
                requireContext().toastyError(it.errorMsg)
            })
        })
    }

    override fun dataLayoutHeight(): Int {
        // getDimension returns pixels as a float, and toInt truncates the fraction, so 350.7
        // becomes 350.
        return resources.getDimension(R.dimen.dp350).toInt()
    }
}
