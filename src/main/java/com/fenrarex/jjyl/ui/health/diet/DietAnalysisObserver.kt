/*
 * Turns each diet-analysis state into the activity's six nutrient and meal rows. On success, every
 * analysis goes with its four views to show. show passes the values and the actual-to-recommended
 * ratio on to the activity's dietAnalysisUi. On failure the error message is toasted.
 */
package com.fenrarex.jjyl.ui.health.diet

import android.widget.TextView
import androidx.lifecycle.Observer
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.toast
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.entity.DietAnalysisEntity
import com.fenrarex.jjyl.weight.CircularArcProgressView
import kotlinx.android.synthetic.main.activity_diet_record.*

//今日饮食分析：每个营养素一行，百分比为实际 / 推荐；为空的营养素不改其行
internal class DietAnalysisObserver(private val activity: DietRecordActivity) :
    Observer<ResultState<DietAnalysisEntity>> {
    override fun onChanged(it: ResultState<DietAnalysisEntity>) {
        with(activity) {
            // The first lambda gets the data on success and the second gets the error; the lunch
            // row reads data.inK.
            parseState(it, { data ->
                show(data.car, car_state, car_pb, car_recommend, car_actual)
                show(data.fat, fat_state, fat_pb, fat_recommend, fat_actual)
                show(data.protein, protein_state, protein_pb, protein_recommend, protein_actual)
                show(data.mornK, mornK_state, mornK_pb, mornK_recommend, mornK_actual)
                show(data.inK, lunch_state, lunch_pb, lunch_recommend, lunch_actual)
                show(data.nightK, night_state, night_pb, night_recommend, night_actual)
            }, { toast(it.errorMsg) })
        }
    }

    private fun show(
        analysis: DietAnalysisEntity.Analysis?,
        viewState: TextView,
        viewPb: CircularArcProgressView,
        viewRecommend: TextView,
        viewActual: TextView
    ) {
        analysis ?: return
        // The ratio is a float of actual over recommended, e.g. actual 30 and recommend 60 give
        // 0.5, and the recommended text is "推荐:" followed by the number.
        activity.dietAnalysisUi(viewState, viewPb, viewRecommend, viewActual, analysis.state,
            "推荐:" + analysis.recommend, analysis.actual, analysis.actual.toFloat() / analysis.recommend.toFloat())
    }
}
