/*
 * Shows today's calorie intake for the currently selected relative and offers three diet
 * shortcuts. requestData asks the view model for today's intake using the relative's userId and
 * the date formatted as yyyy-MM-dd. createObserver writes the result into the data layout and
 * requests it again whenever the "DataChange" bus emits 1. getFunctions and onFunctionClick share
 * positions 0 to 2, so the order of the list decides which activity each tile opens.
 */
package com.fenrarex.jjyl.ui.eldermode.healthmanager

import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.isNumber
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.util.Bus
import com.bellatix.activitymessenger.startActivity
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.ElderModeFunctionItem
import com.fenrarex.jjyl.ui.health.diet.AddDietActivity
import com.fenrarex.jjyl.ui.health.diet.DietAnalysisElderModeActivity
import com.fenrarex.jjyl.ui.health.diet.DietRecordElderModeActivity
import com.fenrarex.jjyl.ui.relatives.RelativesManger
import com.fenrarex.jjyl.util.DateUtils
import com.fenrarex.jjyl.util.toastyError
import android.widget.TextView

class DietFragment : BaseElderModelFunctionFragment() {
    override fun dataLayoutHeight(): Int {
        return resources.getDimension(R.dimen.dp350).toInt()
    }

    override fun requestData() {
        // The date string is rebuilt on every call, so a request made after midnight asks for the
        // new day.
        mViewModel.queryTodayDietaryIntake(RelativesManger.getInstance().currentRelative.userId,DateUtils.getCurrentDate("yyyy-MM-dd"));
    }

    override fun createObserver() {
        mViewModel.mFoodNutrientEntity.observe(this) {
            parseState(it, {
                // The argument is true only when the selected relative's userId equals the
                // "userId" value read with getSpValue; otherwise it is false, and with an empty
                // default it is false whenever no value is stored.
                showDataAndFunctionLayout((RelativesManger.getInstance().currentRelative.userId == getSpValue(
                    "NotSaveSpKey",
                    "userId",
                    ""
                    )))
                requireView().findViewById<TextView>(R.id.kal_count_tv).text = it.caloriesEatenToday
                requireView().findViewById<TextView>(R.id.recommended_calories_tv).text = it.recommendedCalories
                // The remaining-calories and status views are set only when both strings pass
                // isNumber; otherwise they keep their previous text.
                if (it.caloriesEatenToday.isNumber() && it.recommendedCalories.isNumber()){
                    val aDoCalories = it.recommendedCalories.toInt() - it.caloriesEatenToday.toInt()
                    // The remainder is floored at zero: with 1800 recommended and 2000 eaten it is
                    // -200, and "0" is shown.
                    requireView().findViewById<TextView>(R.id.a_do_calories_tv).text = if (aDoCalories >= 0) aDoCalories.toString() else "0"
                    // The status uses >=, so eating exactly the recommended amount counts as
                    // reached: 1800 eaten against 1800 recommended shows the reached text.
                    if (it.caloriesEatenToday.toFloat() >= it.recommendedCalories.toFloat()){
                        requireView().findViewById<TextView>(R.id.status_tv).text = "已达标"
                    }else{
                        requireView().findViewById<TextView>(R.id.status_tv).text = "未达标"
                    }
                }
            },{
                toastyError(requireContext(),it.errorMsg)
            })
        }
        Bus.with<Int>("DataChange").observe(this) {
            // Only the value 1 triggers a reload; any other value on "DataChange" is ignored.
            if (it == 1) {
                requestData()
            }
        }
    }

    override fun getFunctions(): MutableList<ElderModeFunctionItem> {
        val functions = mutableListOf<ElderModeFunctionItem>()
        // Each loop index becomes the tile's position, and onFunctionClick maps the same index to
        // an activity, so the two must stay in step.
        for (i in 0..2){
            functions.add(when (i){
                0 -> ElderModeFunctionItem("饮食记录",R.mipmap.elder_mode_health_manager_diet_record)
                1 -> ElderModeFunctionItem("分析饮食",R.mipmap.elder_mode_health_manager_diet_data)
                2 -> ElderModeFunctionItem("添加饮食",R.mipmap.elder_mode_health_manager_diet_add)
                else -> ElderModeFunctionItem("暂不支持")
            })
        }
        return functions
    }

    override fun onFunctionClick(position: Int, function: ElderModeFunctionItem) {
        // These positions match the order built in getFunctions: record, analysis, then add.
        when (position){
            0 -> startActivity<DietRecordElderModeActivity>()
            1 -> startActivity<DietAnalysisElderModeActivity>()
            2 -> startActivity<AddDietActivity>()
            else -> toastyError(requireContext(),"暂不支持")
        }
    }

    override fun dataLayoutId(): Int {
        return R.layout.fragment_elder_mode_function_diet
    }
}
