/*
 * Shows today's diet analysis for the stored user, reusing the activity_diet_record layout.
 * initData asks DietViewModel for the analysis of the current date. createObserver waits for the
 * result on mDietAnalysis. When a section is present, the observer passes it to dietAnalysisUi,
 * which colours that row's arc, sets the state label and arrow, and writes the recommended and
 * actual values. Errors surface as a toast.
 */
package com.fenrarex.jjyl.ui.health.diet

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue.COMPLEX_UNIT_SP
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toast
import com.torsavik.comment.ext.view.visible
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.BaseTool
import com.fenrarex.jjyl.util.DateUtils
import com.fenrarex.jjyl.viewmodel.DietViewModel
import com.fenrarex.jjyl.weight.CircularArcProgressView
import kotlinx.android.synthetic.main.activity_diet_record.*

class DietAnalysisElderModeActivity : BaseActivity<DietViewModel>() {
    override fun onViewClick() {

        // Only the back button has a branch; it closes this screen through KtxActivityManger.
        setOnclickNoRepeat(back, diet_record) {
            when (it.id) {
                R.id.back -> {
                    KtxActivityManger.finishCurrentActivity()
                }
            }
        }

    }

    override fun initData() {
        // The user id comes from shared preferences and defaults to an empty string when missing.
        // The request is for today's date formatted as yyyy-MM-dd, and the response arrives
        // through mDietAnalysis.
        val userId = getSpValue("NotSaveSpKey", "userId", "")
        mViewModel.dietAnalysis(
            userId, DateUtils.getCurrentDate(
                "yyyy-MM-dd"
            )
        )

    }

    override fun layoutId(): Int {
        return R.layout.activity_diet_record
    }


    override fun initView(savedInstanceState: Bundle?) {
        // Makes the analysis section of the layout visible and sets the title to "today's diet
        // analysis".
        diet_record_layout.visible()
        title_tv.text = "今日饮食分析"
    }

    override fun createObserver() {
        mViewModel.mDietAnalysis.observe(this, Observer { it ->
            parseState(it, {
                // A null section is skipped and keeps its layout defaults. The percent is actual
                // divided by recommended as floats, so actual "1500" with recommend "2000" gives
                // 0.75. Both strings must parse as numbers or toFloat throws, and a recommended
                // value of 0 yields Infinity or NaN.
                it.car?.let {
                    dietAnalysisUi(
                        car_state,
                        car_pb,
                        car_recommend,
                        car_actual,
                        it.state,
                        "推荐:" + it.recommend,
                        it.actual,
                        it.actual.toFloat() / it.recommend.toFloat()
                    )
                }
                it.fat?.let {
                    dietAnalysisUi(
                        fat_state,
                        fat_pb,
                        fat_recommend,
                        fat_actual,
                        it.state,
                        "推荐:" + it.recommend,
                        it.actual,
                        it.actual.toFloat() / it.recommend.toFloat()
                    )
                }
                it.protein?.let {
                    dietAnalysisUi(
                        protein_state,
                        protein_pb,
                        protein_recommend,
                        protein_actual,
                        it.state,
                        "推荐:" + it.recommend,
                        it.actual,
                        it.actual.toFloat() / it.recommend.toFloat()
                    )

                }
                it.mornK?.let {
                    dietAnalysisUi(
                        mornK_state,
                        mornK_pb,
                        mornK_recommend,
                        mornK_actual,
                        it.state,
                        "推荐:" + it.recommend,
                        it.actual,
                        it.actual.toFloat() / it.recommend.toFloat()
                    )
                }
                // The inK section fills the lunch_* views.
                it.inK?.let {
                    dietAnalysisUi(
                        lunch_state,
                        lunch_pb,
                        lunch_recommend,
                        lunch_actual,
                        it.state,
                        "推荐:" + it.recommend,
                        it.actual,
                        it.actual.toFloat() / it.recommend.toFloat()
                    )
                }
                it.nightK?.let {
                    dietAnalysisUi(
                        night_state,
                        night_pb,
                        night_recommend,
                        night_actual,
                        it.state,
                        "推荐:" + it.recommend,
                        it.actual,
                        it.actual.toFloat() / it.recommend.toFloat()
                    )
                }
            }, {
                toast(it.errorMsg)
            })
        })
    }


    // Fills one nutrient or meal row: the arc colour and state label depend on state, then the
    // texts and arc percent are set.
    fun dietAnalysisUi(
        viewState: TextView,
        viewPb: CircularArcProgressView,
        viewRecommend: TextView,
        viewActual: TextView,
        state: Int,
        valueRecommend: String,
        valueActual: String,
        valuePercent: Float
    ) {
        // State 0 means above the recommendation (red, up arrow) and 1 means below (yellow, down
        // arrow). State 2 only recolours the arc, and any other value changes neither colour nor
        // label.
        when (state) {
            0 -> {//大于
                viewPb.setProgressColor(Color.RED)
                viewState.text = "大于"
                BaseTool.setDrawables(this, viewState, R.mipmap.top_arrow, true)
            }
            1 -> {//小于
                viewPb.setProgressColor(Color.YELLOW)
                viewState.text = "小于"
                BaseTool.setDrawables(this, viewState, R.mipmap.dowm_arrow, true)
            }
            2 -> {//正常
                viewPb.setProgressColor(ContextCompat.getColor(this, R.color.colorAccent))
            }
        }
        // All three texts are forced to 14sp whatever the layout declares.
        viewState.setTextSize(COMPLEX_UNIT_SP, 14f)
        viewRecommend.setTextSize(COMPLEX_UNIT_SP, 14f)
        viewActual.setTextSize(COMPLEX_UNIT_SP, 14f)
        viewRecommend.text = valueRecommend
        viewActual.text = valueActual
        // The percent goes to the arc as is, with no clamping to 0..1.
        viewPb.setPercent(valuePercent)
    }

}
