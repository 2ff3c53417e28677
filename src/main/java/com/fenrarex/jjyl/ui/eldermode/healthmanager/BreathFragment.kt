/*
 * Draws a breathing-rate line chart for the relative currently chosen in RelativesManger, as one
 * elder-mode health fragment. requestData asks mViewModel for the home module, and createObserver
 * sends each successful result through convert. convert either shows the empty layout or hands a
 * BreathEntity to setLineChat, which rates the latest reading, builds the axes and points, and
 * sets a selection listener. Marker views are attached only on the first value selection.
 * xBottomData is shared state: setLineChat clears and refills it, and the x-axis formatter reads
 * it.
 */
package com.fenrarex.jjyl.ui.eldermode.healthmanager

import android.content.Intent
import android.graphics.Color
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.isNumber
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.torsavik.comment.util.Bus
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.ElderModeFunctionItem
import com.fenrarex.jjyl.entity.healthmanger.BreathEntity
import com.fenrarex.jjyl.network.ApiService
import com.fenrarex.jjyl.ui.health.HealthMangerWebActivity
import com.fenrarex.jjyl.ui.relatives.RelativesManger
import com.fenrarex.jjyl.util.MultiItemEntity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.weight.ChartBackgroundColor
import com.fenrarex.jjyl.weight.LineMarkView
import com.fenrarex.jjyl.weight.PointMarkView
import com.fenrarex.jjyl.weight.YLineChart
import com.fenrarex.jjyl.weight.YLineMarkView

class BreathFragment : BaseElderModelFunctionFragment() {

    override fun dataLayoutHeight(): Int {
        return resources.getDimension(R.dimen.dp300).toInt()
    }

    override fun requestData() {
        // Asks for the module data of the current relative's userId; the result arrives through
        // mQueryHomeModule, observed in createObserver.
        mViewModel.queryHomeModule(RelativesManger.getInstance().currentRelative.userId, true)
    }

    override fun createObserver() {
        // A "DataChange" bus event with value 0 starts a new request; any other value is ignored.
        Bus.observe<Int>("DataChange", this) {
            if (it == 0) {
                requestData()
            }
        }

        // On success, the function layout is shown only when the current relative's userId equals
        // the userId stored in shared preferences; respiratoryRate is then wrapped in a
        // BreathEntity for that userId. On failure, the error message is shown as a toast.
        mViewModel.mQueryHomeModule.observe(this) { resultState ->
            parseState(resultState, { data ->
                showDataAndFunctionLayout(
                    RelativesManger.getInstance().currentRelative.userId == getSpValue(
                        "NotSaveSpKey",
                        "userId",
                        ""
                    )
                )
                convert(BreathEntity(data.respiratoryRate, RelativesManger.getInstance().currentRelative.userId))
            }, {
                toastyError(requireContext(), it.errorMsg)
            })
        }
    }

    override fun dataLayoutId(): Int {
        return R.layout.chart_breath_layout
    }

    override fun getFunctions(): List<ElderModeFunctionItem> {
        val functions = mutableListOf<ElderModeFunctionItem>()
        // The range 0..0 holds one index, so the list gets exactly one item, built at position 0.
        for (i in 0..0) {
            functions.add(
                when (i) {
                    0 -> {
                        ElderModeFunctionItem("数据解读", R.mipmap.elder_mode_health_manager_data)
                    }
                    else -> {
                        ElderModeFunctionItem("暂不支持")
                    }
                }
            )
        }
        return functions
    }

    override fun onFunctionClick(position: Int, function: ElderModeFunctionItem) {
        when (position) {
            0 -> {
                // Position 0 opens the web health page with the breath route and the title "呼吸".
                startActivity(Intent(
                    requireContext(), HealthMangerWebActivity::class.java
                ).putExtra("url", ApiService.base_URL + "mobile/index.html#/breath?userId=")
                    .putExtra("title", "呼吸"))
            }
            else -> {
                toastyError(requireContext(), "暂不支持")
            }
        }
    }

    /**
     * Holds one "MM-dd" label per point, indexed like the chart entries; setLineChat clears and
     * refills it on each call.
     */
    private val xBottomData = arrayListOf<String>()
    fun convert(item: MultiItemEntity) {
        // A non-BreathEntity item or an empty breath list shows the empty layout. This guard is
        // what lets setLineChat read the last element without a size check.
        if (item !is BreathEntity || item.breath.isEmpty()) {
            requireView().findViewById<FrameLayout>(R.id.data_empty_layout).visible()
            requireView().findViewById<FrameLayout>(R.id.chart_info_layout).gone()
        } else {
            requireView().findViewById<FrameLayout>(R.id.data_empty_layout).gone()
            requireView().findViewById<FrameLayout>(R.id.chart_info_layout).visible()
            // -1 by -1 is MATCH_PARENT in both directions, so the chart area fills its parent.
            requireView().findViewById<FrameLayout>(R.id.chart_info_layout).layoutParams = FrameLayout.LayoutParams(-1, -1)
            setLineChat(item)
        }
        //父布局隐藏
        requireView().findViewById<FrameLayout>(R.id.title_layout).gone()
    }

    private fun setLineChat(item: BreathEntity) {
        //当前时间呼吸值
        val currentBreath = item.breath[item.breath.size - 1].respiratoryRate
        requireView().findViewById<TextView>(R.id.current_breath_tv).text =
                currentBreath

        // The reading is parsed as an integer. 12 to 20 inclusive counts as normal (16 gives
        // "正常"). Every other value goes to the else branch.
        when (currentBreath.toInt()) {
            in 12..20 -> {
                requireView().findViewById<ImageView>(R.id.current_breath_iv)
                        .setBackgroundResource(R.mipmap.temperature_right)
                requireView().findViewById<TextView>(R.id.current_breath_des_tv).text = "正常"
            }
            else -> {
                // Above 20 shows "过速" with the high icon (22, for example). What remains, below
                // 12, shows "过缓" with the low icon (10, for example).
                if (item.breath[item.breath.size - 1].respiratoryRate.toInt() > 20) {
                    requireView().findViewById<ImageView>(R.id.current_breath_iv)
                            .setBackgroundResource(R.mipmap.temperature_high)
                    requireView().findViewById<TextView>(R.id.current_breath_des_tv).text =
                            "过速"
                } else {
                    requireView().findViewById<ImageView>(R.id.current_breath_iv)
                            .setBackgroundResource(R.mipmap.temperature_low)
                    requireView().findViewById<TextView>(R.id.current_breath_des_tv).text = "过缓"
                }
            }
        }
        val datas = arrayListOf<Entry>()
        xBottomData.clear()
        // The list position is the x value. createTime is cut at the first space and then at "-",
        // so a "yyyy-MM-dd HH:mm" time becomes the label "MM-dd".
        item.breath.forEachIndexed { index, breath ->
            datas.add(Entry(index.toFloat(), breath.respiratoryRate.toFloat()))
            val date = breath.createTime.split(" ")[0].split("-")
            xBottomData.add(date[1] + "-" + date[2])
        }
        requireView().findViewById<YLineChart>(R.id.breath_chart).apply {
            setScaleEnabled(false)
            // 不显示图表的描述
            description.isEnabled = false
            // 不显示图例
            legend.isEnabled = false

            setDrawBorders(false)
            isHighlightPerDragEnabled = false
            //底部额外偏移
            setExtraBottomOffset(4f)
            //背景色
            setBgColor(arrayListOf(ChartBackgroundColor(12f, 20f, Color.parseColor("#773FE59D"))))
        }
        // 获取x轴线
        val xAxis = requireView().findViewById<YLineChart>(R.id.breath_chart).xAxis

        //以下代码都是设置x轴线的样式
        //设置X轴数据
        xAxis.valueFormatter = IndexAxisValueFormatter(xBottomData)
        xAxis.setDrawAxisLine(false) // 是否绘制轴线
        xAxis.setDrawGridLines(false) // 设置x轴上每个点对应的线
        xAxis.position = XAxis.XAxisPosition.BOTTOM //设置x轴的显示位置
        xAxis.axisMinimum = 0f //设置x轴的最小值
        // The fixed 0–6 range leaves room for seven x positions, indices 0 through 6.
        xAxis.axisMaximum = 6f //设置最大值
        xAxis.textSize = 12f //设置字体
        // The limit line sits at the last entry's lastRespiratoryRateAvg when that is numeric, and
        // at 18 otherwise.
        val limitLine = LimitLine(
            if (item.breath[item.breath.size - 1].lastRespiratoryRateAvg.isNumber()) item.breath[item.breath.size - 1].lastRespiratoryRateAvg.toFloat() else 18f,
            ""
        )
        limitLine.lineColor = Color.parseColor("#8D969D")
        // 通过Y轴来添加限制线
        val leftAxis = requireView().findViewById<YLineChart>(R.id.breath_chart).axisLeft
        // With a minimum of 8, a maximum of 24 and a granularity of 4, the labels are 8, 12, 16,
        // 20 and 24.
        leftAxis.axisMinimum = 8f
        leftAxis.setDrawGridLines(false)
        leftAxis.axisMaximum = 24f
        leftAxis.granularity = 4f
        leftAxis.setDrawAxisLine(false)
        // Old limit lines are removed first, so redrawing after a refresh does not add a second
        // line.
        leftAxis.removeAllLimitLines()
        leftAxis.addLimitLine(limitLine)
        //去掉右侧Y轴
        requireView().findViewById<YLineChart>(R.id.breath_chart).axisRight.isEnabled = false
        val lineDataSet =
                LineDataSet(datas, "")
        //设置线条颜色
        lineDataSet.color = Color.parseColor("#FE9B54")
        //线模式为圆滑曲线（默认折线）
        lineDataSet.mode = LineDataSet.Mode.CUBIC_BEZIER
        //不绘制圆点
        lineDataSet.setDrawCircles(false)
        //设置曲线的宽度
        lineDataSet.lineWidth = 2f
        // A single entry has no segment to draw, so a filled circle is shown instead, together
        // with the horizontal highlight indicator. With more entries, both are turned off.
        if (item.breath.size == 1) {
            lineDataSet.setDrawCircles(true)
            lineDataSet.setDrawCircleHole(false)
            //点颜色
            lineDataSet.setCircleColor(Color.parseColor("#4BDCD4"))
            lineDataSet.setDrawHorizontalHighlightIndicator(true)
        } else {
            lineDataSet.setDrawCircles(false)
            lineDataSet.setDrawHorizontalHighlightIndicator(false)
        }

        //去掉高亮
        lineDataSet.highLightColor = Color.parseColor("#00000000")

        val lineData = LineData(lineDataSet)
        // No value text is drawn above the points.
        lineData.setDrawValues(false)
        requireView().findViewById<YLineChart>(R.id.breath_chart).data = (lineData)
        requireView().findViewById<YLineChart>(R.id.breath_chart)
            .setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                override fun onValueSelected(e: Entry, h: Highlight) {
                    // Marker views are built once, on the first selection, and only while the
                    // chart's isMarkerAllNull reports true. Later selections reuse them.
                    if (requireView().findViewById<YLineChart>(R.id.breath_chart)
                            .isMarkerAllNull()
                    ) {
                        createMakerView(requireView().findViewById<YLineChart>(R.id.breath_chart))
                    }
                }

                override fun onNothingSelected() {
                }
            })
    }

    private fun createMakerView(lineChart: YLineChart) {
        // The chart is passed both to the constructor and to chartView.
        val mv = YLineMarkView(
            requireContext(),
            lineChart,
            5
        )
        mv.chartView = lineChart // For bounds control
        lineChart.setLineMarkView(LineMarkView(requireContext(), lineChart))
        lineChart.setPointMarkView(PointMarkView(requireContext()))
        // Line, point and YLineMarkView markers are all attached to the same chart; the
        // YLineMarkView goes through setBloodPressureMarkView.
        lineChart.setBloodPressureMarkView(mv)
    }
}
