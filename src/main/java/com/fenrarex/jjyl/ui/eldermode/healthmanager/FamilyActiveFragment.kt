/*
 * Shows the current relative's activity for this week as a bar chart, with activity and sleep
 * totals and one function entry. requestData posts a JSON query through mViewModel covering the
 * current Monday-based week, asking only for page 1 with up to 20 rows. createObserver watches
 * mFamilyActive and either shows the empty placeholder or rebuilds the chart. The list is read in
 * order: each item becomes one bar, and the last item also supplies the totals and the average
 * line. getFunctions and onFunctionClick share positions, so item 0 is the entry that opens
 * FamilyScheduleActivity.
 */
package com.fenrarex.jjyl.ui.eldermode.healthmanager

import android.content.Intent
import android.graphics.Color
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.toJson
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.utils.Fill
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.ElderModeFunctionItem
import com.fenrarex.jjyl.ui.health.FamilyScheduleActivity
import com.fenrarex.jjyl.ui.relatives.RelativesManger
import com.fenrarex.jjyl.util.CustomEventHelper
import com.fenrarex.jjyl.util.toHour
import com.fenrarex.jjyl.util.toMinute
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.HealthManagementViewModel
import com.fenrarex.jjyl.weight.YBarMarkView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import okhttp3.MediaType
import okhttp3.RequestBody

class FamilyActiveFragment : BaseElderModelFunctionFragment() {

    override fun dataLayoutId(): Int {
        return R.layout.fragment_elder_mode_function_famiy_active
    }

    /**
     * getDimension returns pixels as a float; toInt truncates any fraction.
     */
    override fun dataLayoutHeight(): Int {
        return resources.getDimension(R.dimen.dp350).toInt()
    }

    override fun requestData() {
        val calendar1 = Calendar.getInstance()
        calendar1.firstDayOfWeek = Calendar.MONDAY //设置一周的第一天为星期一
        calendar1.add(Calendar.DATE, 0)
        // Moving the day of week to firstDayOfWeek inside the current week gives the start date,
        // which calendar1.time copies out before the calendar is moved again.
        calendar1.set(Calendar.DAY_OF_WEEK, calendar1.firstDayOfWeek)
        val firstDateDay = calendar1.time
        // The same calendar is moved six days past firstDayOfWeek to give the end of the range.
        calendar1.set(Calendar.DAY_OF_WEEK, calendar1.firstDayOfWeek + 6)
        val lastDateDay = calendar1.time
        // Both range ends are sent as day-only strings in yyyy-MM-dd form, with no time part.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val body = HashMap<String, Any>()
        // The same current-relative userId is compared with the stored one in createObserver.
        body["userId"] = RelativesManger.getInstance().currentRelative.userId
        body["createTimeBegin"] = sdf.format(firstDateDay)
        body["createTimeEnd"] = sdf.format(lastDateDay)
        // Only the first page of at most 20 rows is requested; any rows beyond that are not
        // fetched here.
        body["pageNum"] = 1
        body["pageSize"] = 20
        mViewModel.querySleep(
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), body.toJson())
        )
    }

    override fun createObserver() {
        mViewModel.mFamilyActive.observe(this) { resultState ->
            parseState(resultState, {
                // True only when the current relative's userId equals the "userId" stored under
                // "NotSaveSpKey"; if nothing is stored, the default "" is compared instead.
                showDataAndFunctionLayout(
                    RelativesManger.getInstance().currentRelative.userId
                    == getSpValue(
                        "NotSaveSpKey",
                        "userId",
                        ""
                    )
                )
                val isEmpty = it.isEmpty()
                // Both branches set both views, so a later emission switches cleanly between the
                // chart and the placeholder.
                if (isEmpty) {
                    requireView().findViewById<ConstraintLayout>(R.id.family_schedule_bar_chart_layout)
                        .gone()
                    requireView().findViewById<FrameLayout>(R.id.data_empty_layout).visible()
                }
                if (!isEmpty) {
                    requireView().findViewById<ConstraintLayout>(R.id.family_schedule_bar_chart_layout)
                        .visible()
                    requireView().findViewById<FrameLayout>(R.id.data_empty_layout).gone()
                    // Chart styling is reapplied on every non-empty emission.
                    requireView().findViewById<BarChart>(R.id.family_schedule_bar_chart).apply {
                        setScaleEnabled(true)
                        description.isEnabled = false
                        legend.isEnabled = false
                        setDrawBorders(false)
                        isHighlightPerDragEnabled = false
                        setDrawBarShadow(false)
                        extraBottomOffset = 4f

                        xAxis.apply {
                            setDrawAxisLine(false)
                            setDrawGridLines(false)
                            position = XAxis.XAxisPosition.BOTTOM
                            //使柱状图在x轴范围内显示完全
                            axisMinimum = -0.5f
                            textSize = 12f
                            // The range -0.5 to 6.5 fits seven bars at x 0 to 6, with half a slot
                            // on each side.
                            axisMaximum = 6.5f
                        }
                        axisLeft.apply {
                            axisMinimum = 0f
                            gridLineWidth = 1f
                            gridColor =
                                Color.parseColor("#E0E9F0")
                            enableGridDashedLine(10f, 10f, 0f)
                            // The left axis is fixed at 0 to 24, whatever the data values are.
                            axisMaximum = 24f
                            setDrawAxisLine(false)
                        }
                        axisRight.isEnabled = false
                    }
                    val typeList = mutableListOf<BarEntry>()
                    val labelList = mutableListOf<String>()
                    // Overwritten on each pass, so it ends as the last item's lastActiveAvg.
                    var lastAverage = 0f
                    // For example, three items give bars at x 0, 1 and 2, each labelled with that
                    // item's createTime.
                    it.forEachIndexed { index, familyActiveEntity ->
                        val activeTime =
                            familyActiveEntity.activeTime.toFloat()
                        typeList.add(
                            BarEntry(
                                index.toFloat(),
                                activeTime
                            )
                        )
                        labelList.add(familyActiveEntity.createTime)
                        // Only the last item sets the activity and sleep totals, shown as hours
                        // and minutes through toHour and toMinute.
                        if (index == it.size - 1) {
                            //总的活动时长
                            requireView().findViewById<TextView>(R.id.family_active_time_tv).text =
                                "${familyActiveEntity.activeTime.toHour()}小时${
                                    familyActiveEntity.activeTime.toMinute()
                                }分钟"
                            //总的睡眠时长
                            requireView().findViewById<TextView>(R.id.family_sleep_time_tv).text =
                                "${familyActiveEntity.sleepingTime.toHour()}小时${
                                    familyActiveEntity.sleepingTime.toMinute()
                                }分钟"
                        }
                        lastAverage =
                            familyActiveEntity.lastActiveAvg.toFloat()
                    }
                    // IndexAxisValueFormatter shows labelList[x] under each bar index.
                    requireView().findViewById<BarChart>(R.id.family_schedule_bar_chart).xAxis.valueFormatter =
                        IndexAxisValueFormatter(labelList)
                    val axisLeft =
                        requireView().findViewById<BarChart>(R.id.family_schedule_bar_chart).axisLeft
                    // Clearing first keeps a single average line when the observer fires again.
                    axisLeft.removeAllLimitLines()
                    // Empty label, so the line is drawn at lastAverage with no text.
                    val limitLine = LimitLine(lastAverage, "")
                    limitLine.lineColor = Color.parseColor("#A0A7A9")
                    axisLeft.addLimitLine(limitLine)
                    val dataSet =
                        BarDataSet(typeList, "")

                    // The single Fill passes two colours, which gives the bars a gradient.
                    val fill: Fill =
                        Fill(
                            Color.parseColor("#17B6F6"),
                            Color.parseColor("#5ACBF8")
                        )
                    dataSet.fills = mutableListOf(fill)
                    //初始化BarData,并把BarDataSet对象加入到其中
                    val barData = BarData(
                        dataSet
                    )

                    // The marker gets HourAxisFormatter, so a highlighted bar's value is shown
                    // with the hours suffix.
                    val xAxisMarkerView = YBarMarkView(
                        requireContext(),
                        HourAxisFormatter,
                        requireView().findViewById<BarChart>(R.id.family_schedule_bar_chart)
                    )
                    xAxisMarkerView.chartView =
                        requireView().findViewById<BarChart>(R.id.family_schedule_bar_chart)
                    requireView().findViewById<BarChart>(R.id.family_schedule_bar_chart).marker =
                        xAxisMarkerView
                    dataSet.apply {
                        valueTextSize = 12f
                    }
                    barData.apply {
                        setDrawValues(false)
                        // The bar width is in x-axis units, so each bar takes 0.2 of its slot.
                        barWidth = 0.2f
                    }

                    requireView().findViewById<BarChart>(R.id.family_schedule_bar_chart)
                        .apply {
                            // Data is assigned last, after the axes, formatter and marker are set,
                            // and postInvalidate queues a redraw.
                            data = barData
                            postInvalidate()
                        }
                }
            }, {
                // On a failed state, the error message is shown as an error toast.
                requireContext().toastyError(it.errorMsg)
            })
        }
    }

    /**
     * The 0..0 loop runs once, so the list always holds exactly one item: "数据解读" with its icon.
     */
    override fun getFunctions(): List<ElderModeFunctionItem> {
        val functions = mutableListOf<ElderModeFunctionItem>()
        for (i in 0..0) {
            functions.add(
                when (i) {
                    0 -> ElderModeFunctionItem(
                        "数据解读",
                        R.mipmap.elder_mode_health_manager_data
                    )
                    else -> ElderModeFunctionItem("暂不支持")
                }
            )
        }
        return functions
    }

    override fun onFunctionClick(position: Int, function: ElderModeFunctionItem) {
        // Positions match the order in getFunctions.
        when (position) {
            0 -> {
                //数据解读
                activity?.startActivity(
                    Intent(
                        requireActivity(),
                        FamilyScheduleActivity::class.java
                    ).putExtras()
                )
                // The FAMILY_ACTIVE custom event is logged after the activity is started.
                CustomEventHelper.customEvent(
                    CustomEventHelper.defaultMap(requireContext()),
                    CustomEventHelper.EventType.FAMILY_ACTIVE.type
                )
            }
            else -> {
                // Any other position shows the "暂不支持" toast.
                requireContext().toastyError("暂不支持")
            }
        }
    }
}
