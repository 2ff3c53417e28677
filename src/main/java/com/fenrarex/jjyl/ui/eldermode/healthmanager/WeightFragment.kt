/*
 * Shows a relative's weight history as a line chart in the elder-mode health manager, next to two
 * function tiles. requestData asks the shared view model for the selected relative's home module,
 * and createObserver runs it again whenever a "DataChange" bus event carries 0. On success, the
 * observer toggles the function area and passes the weight list to convert. convert switches
 * between the empty placeholder and the chart, and setLineChart fills the summary text, axes,
 * limit lines and data set. It also refills xBottomData, which the x-axis formatter reads, and
 * marker views are built the first time a point is selected.
 */
package com.fenrarex.jjyl.ui.eldermode.healthmanager

import android.content.Intent
import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.jeremyliao.liveeventbus.LiveEventBus
import com.umeng.analytics.MobclickAgent
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.ElderModeFunctionItem
import com.fenrarex.jjyl.entity.healthmanger.WeightEntity
import com.fenrarex.jjyl.network.ApiService
import com.fenrarex.jjyl.ui.health.DataEntryForElderModeActivity
import com.fenrarex.jjyl.ui.health.HealthMangerWebActivity
import com.fenrarex.jjyl.ui.relatives.RelativesManger
import com.fenrarex.jjyl.util.MultiItemEntity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.weight.LineMarkView
import com.fenrarex.jjyl.weight.PointMarkView
import com.fenrarex.jjyl.weight.YLineChart
import com.fenrarex.jjyl.weight.YLineMarkView

class WeightFragment: BaseElderModelFunctionFragment() {
    /**
     * Date labels, one per weight entry in list order. They are cleared and refilled on every
     * setLineChart call and handed to the x-axis formatter, so axis index i shows label i.
     */
    private val xBottomData = ArrayList<String>()
    override fun dataLayoutId(): Int {
        return R.layout.chart_weight_layout
    }

    /**
     * The dimension is converted to pixels as a float and truncated to a whole pixel count.
     */
    override fun dataLayoutHeight(): Int {
        return resources.getDimension(R.dimen.dp300).toInt()
    }
    /**
     * Always reads the relative selected at call time, so a reload after switching relatives
     * fetches that person's data.
     */
    override fun requestData() {
        mViewModel.queryHomeModule(RelativesManger.instance.currentRelative.userId,true)
    }

    override fun createObserver() {
        // Only an event value of 0 triggers a reload and any other value is ignored. The fragment
        // is the lifecycle owner, so delivery stops once it is destroyed.
        LiveEventBus.get("DataChange", Int::class.javaObjectType).observe(this, Observer {
            if(it == 0){
                requestData()
            }
        })
        mViewModel.apply {
            mQueryHomeModule.observe(this@WeightFragment, Observer { resultState ->
                parseState(resultState, {
                    // The function area is shown only when the selected relative's userId equals
                    // the userId saved in preferences. A missing preference compares as the
                    // default string.
                    showDataAndFunctionLayout(RelativesManger.instance.currentRelative.userId == getSpValue("NotSaveSpKey", "userId", ""))
                    // Wraps the response's bodyWeight list with the relative id so the type check
                    // in convert succeeds.
                    convert(
                        WeightEntity(it.bodyWeight ,RelativesManger.instance.currentRelative.userId)
                    )
                }, {
                    // Failures only raise a toast, and the chart keeps whatever it showed before.
                    requireContext().toastyError(it.errorMsg)
                })
            })
        }
    }

    override fun getFunctions(): List<ElderModeFunctionItem> {
        val list = ArrayList<ElderModeFunctionItem>()
        // Indices 0 and 1 produce the two tiles that onFunctionClick handles at the same
        // positions.
        for(i in 0..1){
            list.add(
                when (i) {
                    0 -> {
                        ElderModeFunctionItem("数据解读",R.mipmap.elder_mode_health_manager_data)
                    }
                    1 -> {
                        ElderModeFunctionItem("录入数据",R.mipmap.elder_mode_health_manager_input_data)
                    }
                    else -> {
                        ElderModeFunctionItem("暂不支持")
                    }
                }
            )
        }
        return list
    }

    /**
     * Positions follow the order from getFunctions: 0 opens the web interpretation page, 1 opens
     * data entry, and any other position shows a toast.
     */
    override fun onFunctionClick(position: Int,function: ElderModeFunctionItem) {
        when (position) {
            0 -> {
                MobclickAgent.onEvent(requireContext(), "4")
                startActivity(
                    Intent(
                        requireContext(),
                        HealthMangerWebActivity::class.java
                    ).putExtra(
                        "url",
                        ApiService.base_URL + "mobile/index.html#/weight?userId="
                    ).putExtra("title", "体重")
                )
            }
            1 -> {
                MobclickAgent.onEvent(requireContext(), "11")
                startActivity(
                    Intent(
                        requireContext(),
                        DataEntryForElderModeActivity::class.java
                    ).putExtra("index", 4)
                )
            }
            else -> {
                requireContext().toastyError("暂不支持")
            }
        }
    }

    fun convert(item: MultiItemEntity) {
        // Both a non-weight item and an empty list end in the placeholder state. setLineChart is
        // therefore only reached with at least one entry, which its reads of the first and last
        // elements need.
        if (item is WeightEntity && item.bodyWeight.isNotEmpty()) {
            requireView().findViewById<FrameLayout>(R.id.data_empty_layout).gone()
            requireView().findViewById<FrameLayout>(R.id.chart_info_layout).visible()
            // New layout params replace the existing ones so the chart area fills its parent.
            requireView().findViewById<FrameLayout>(R.id.chart_info_layout).layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setLineChart(item)
        } else {
            requireView().findViewById<FrameLayout>(R.id.data_empty_layout).visible()
            requireView().findViewById<FrameLayout>(R.id.chart_info_layout).gone()
        }
        // The title row is hidden in both branches.
        requireView().findViewById<FrameLayout>(R.id.title_layout).gone()
    }

    private fun setLineChart(item: WeightEntity) {
        // The latest entry's weight string is parsed as a Double and truncated toward zero, so
        // "72.8" becomes 72 before it is compared with the target.
        val weight = item.bodyWeight[item.bodyWeight.size -1].weight.toDouble().toInt()
        val targetWeight = item.bodyWeight[item.bodyWeight.size -1].targetWeight.toInt()
        requireView().findViewById<TextView>(R.id.current_weight).text =
            item.bodyWeight[item.bodyWeight.size -1].weight
        requireView().findViewById<TextView>(R.id.overflow).apply {
            // With weight 72 and target 70 the text is "+2"; with 68 and 70 it is "-2"; when both
            // are equal it is "-0". Only a weight above the target gets the first color.
            text = if (weight > targetWeight)
                "+${weight.minus(targetWeight)}"
            else
                "-${targetWeight.minus(weight)}"
        }
        requireView().findViewById<TextView>(R.id.overflow)
            .setTextColor(Color.parseColor(if (weight > targetWeight) "#ff6060" else "#404449"))
        val chartEntities = ArrayList<Entry>()
        xBottomData.clear()
        // x is the list index rather than a timestamp, so points are evenly spaced however far
        // apart the readings were taken.
        item.bodyWeight.forEachIndexed { index, info ->
            chartEntities.add(
                Entry(
                    index.toFloat(), info.weight.toFloat()
                )
            )
            // Keeps the second and third dash-separated parts of the text before the first space,
            // so a year-month-day createTime becomes month-day. A date part with fewer than two
            // dashes throws IndexOutOfBoundsException.
            xBottomData.add(
                info.createTime.split(" ")[0].split("-")
                    .let { it[1] + "-" + it[2] }
            )
        }
        requireView().findViewById<YLineChart>(R.id.weight_chart).apply {
            this.setScaleEnabled(false)
            this.description.isEnabled = false
            this.legend.isEnabled = false
            this.setDrawBorders(false)
            this.setHighlightPerDragEnabled(false)
            this.extraBottomOffset = 4f
        }
        requireView().findViewById<YLineChart>(R.id.weight_chart).xAxis.run {
            valueFormatter = IndexAxisValueFormatter(xBottomData)
            setDrawAxisLine(false)
            setDrawGridLines(false)
            position = XAxis.XAxisPosition.BOTTOM
            axisMinimum = 0f
            // The x range is fixed from 0 to 6 and scaling is disabled, so only indices 0 through
            // 6 lie inside the drawn range.
            axisMaximum = 6f
            textSize = 12f
        }

        requireView().findViewById<YLineChart>(R.id.weight_chart).axisLeft.run {
            axisMinimum = 0f
            granularity = 50f
            setDrawGridLines(false)
            // The left axis is fixed from 0 to 150 with labels every 50, whatever the data holds.
            axisMaximum = 150f
            setDrawAxisLine(false)
            // The limit lines take lastWeightAvg and targetWeight from the first entry, while the
            // difference text above uses the last entry's target. A reload replaces the old ones.
            removeAllLimitLines()
            if (item.bodyWeight[0].lastWeightAvg.isNotEmpty()){
                addLimitLine(
                    LimitLine(
                        item.bodyWeight[0].lastWeightAvg.toFloat()
                    ).apply {
                        lineColor = Color.parseColor("#8D969D")
                        label = ""
                    }
                )
            }
            addLimitLine(
                LimitLine(
                    item.bodyWeight[0].targetWeight.toFloat()
                ).apply {
                    lineColor = Color.parseColor("#237EFF")
                    label = ""
                    this.enableDashedLine(5f, 3f, 0f)
                }
            )
        }
        requireView().findViewById<YLineChart>(R.id.weight_chart).axisRight.apply {
            isEnabled = false
        }

        // The label is empty because the legend is disabled.
        val weightLineSet = LineDataSet(chartEntities, "").apply {
            color = Color.parseColor("#3D8CFB")
            mode = LineDataSet.Mode.CUBIC_BEZIER//設定是否為圓滑的折線
            setDrawCircles(false)
            lineWidth = 2f
            fillDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.fade)
            setDrawFilled(true)
            // A fully transparent highlight hides the selection line, but selecting a point still
            // reaches the listener below.
            this.highLightColor = Color.parseColor("#00000000")
        }
        // A single entry cannot form a line, so it is drawn as a solid circle to stay visible.
        // With two or more entries the circles stay off.
        if (item.bodyWeight.size == 1) {
            weightLineSet.setDrawCircles(true)
            weightLineSet.setDrawCircleHole(false)
            weightLineSet.setCircleColor(Color.parseColor("#4BDCD4"))
            weightLineSet.setDrawHorizontalHighlightIndicator(true)
        } else {
            weightLineSet.setDrawCircles(false)
            weightLineSet.setDrawHorizontalHighlightIndicator(false)
        }

        val lineData = LineData(weightLineSet)
        // Point values are not drawn on the chart; selecting a point triggers the marker views
        // instead.
        lineData.setDrawValues(false)
        requireView().findViewById<YLineChart>(R.id.weight_chart).data = lineData
        requireView().findViewById<YLineChart>(R.id.weight_chart)
            .setOnChartValueSelectedListener(object :
                OnChartValueSelectedListener {
                override fun onValueSelected(e: Entry, h: Highlight) {
                    // Markers are created only while none are set, so the first selection builds
                    // them and later selections reuse them.
                    if (requireView().findViewById<YLineChart>(R.id.weight_chart).isMarkerAllNull()) {
                        createMakerView(requireView().findViewById(R.id.weight_chart))
                    }
                }

                override fun onNothingSelected() {

                }

            })
    }

    private fun createMakerView(lineChart: YLineChart) {
        lineChart.let {
            // One YLineMarkView is bound to this chart, a LineMarkView and a PointMarkView are
            // attached beside it, and the YLineMarkView itself is then registered through
            // setBloodPressureMarkView.
            YLineMarkView(requireContext(), it, 2).apply {
                chartView = it
                lineChart.setLineMarkView(
                    LineMarkView(
                        requireContext(),
                        it
                    )
                )
                lineChart.setPointMarkView(
                    PointMarkView(
                        requireContext()
                    )
                )
                lineChart.setBloodPressureMarkView(this)
            }

        }
    }
}
