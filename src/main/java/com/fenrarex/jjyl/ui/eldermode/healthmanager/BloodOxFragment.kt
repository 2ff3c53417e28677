/*
 * Shows a user's blood-oxygen saturation history as a line chart on an elder-mode health page,
 * with two function buttons under it. requestData asks the view model for the home module of the
 * selected relative. createObserver handles the reply: on success it switches the function layout
 * and passes the readings through convert to setLineChart. convert picks between the empty
 * placeholder and the chart. setLineChart fills in the latest value, x labels, axes, reference
 * line and data set, then adds a selection listener that builds the marker views through
 * createMakerView on first use.
 */
package com.fenrarex.jjyl.ui.eldermode.healthmanager

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.github.mikephil.charting.charts.LineChart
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
import com.fenrarex.jjyl.entity.healthmanger.Sp02Entity
import com.fenrarex.jjyl.network.ApiService
import com.fenrarex.jjyl.ui.health.DataEntryForElderModeActivity
import com.fenrarex.jjyl.ui.health.HealthMangerWebActivity
import com.fenrarex.jjyl.ui.relatives.RelativesManger
import com.fenrarex.jjyl.util.MultiItemEntity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.weight.ChartBackgroundColor
import com.fenrarex.jjyl.weight.LineMarkView
import com.fenrarex.jjyl.weight.PointMarkView
import com.fenrarex.jjyl.weight.YLineChart
import com.fenrarex.jjyl.weight.YLineMarkView

class BloodOxFragment : BaseElderModelFunctionFragment() {

    /**
     * X-axis labels, one per reading in the same order as the chart entries; setLineChart clears
     * and refills the list, and the IndexAxisValueFormatter reads from it.
     */
    private val xBottomData = ArrayList<String>()
    /**
     * The data area is the dp300 dimension, converted to pixels and truncated to an Int.
     */
    override fun dataLayoutHeight(): Int {
        return resources.getDimension(R.dimen.dp300).toInt()
    }

    override fun requestData() {
        // Loads data for the relative selected now, which may not be the logged-in user; the
        // result arrives through mQueryHomeModule, observed in createObserver.
        mViewModel.queryHomeModule(RelativesManger.getInstance().currentRelative.userId, true)
    }

    override fun dataLayoutId(): Int {
        return R.layout.chart_spo2_layout
    }

    override fun createObserver() {
        // Only the value 0 on "DataChange" triggers a reload; other values are ignored, and the
        // observer lives as long as this fragment's lifecycle.
        LiveEventBus.get("DataChange", Int::class.javaObjectType).observe(this) {
            if (it == 0) {
                requestData()
            }
        }
        mViewModel.apply {
            mQueryHomeModule.observe(this@BloodOxFragment) { resultState ->
                parseState(resultState, {
                    // The function layout is shown only when the selected relative's userId
                    // matches the userId stored under "NotSaveSpKey".
                    showDataAndFunctionLayout(RelativesManger.getInstance().currentRelative.userId == getSpValue(
                        "NotSaveSpKey",
                        "userId",
                        ""))
                    // Pairs the bloodOxygen readings with the relative's id so that convert can
                    // match them as an Sp02Entity.
                    convert(Sp02Entity(it.bloodOxygen,
                        RelativesManger.getInstance().currentRelative.userId))
                }, {
                    // On failure only a toast is shown; the chart keeps whatever it showed before.
                    requireContext().toastyError(it.errorMsg)
                })
            }
        }
    }

    override fun getFunctions(): MutableList<ElderModeFunctionItem> {
        val functions = ArrayList<ElderModeFunctionItem>()
        // Builds exactly two items, so the else branch is never reached; positions 0 and 1 must
        // stay in step with onFunctionClick.
        for (i in 0..1) {
            val function = when (i) {
                // 数据解读
                0 -> ElderModeFunctionItem("数据解读", R.mipmap.elder_mode_health_manager_data)
                // 录入数据
                1 -> ElderModeFunctionItem("录入数据", R.mipmap.elder_mode_health_manager_input_data)
                else -> ElderModeFunctionItem("暂不支持")
            }
            functions.add(function)
        }
        return functions
    }
    override fun onFunctionClick(position: Int, function: ElderModeFunctionItem) {
        when (position) {
            0 -> {
                // Logs analytics event "3" before opening the data-reading web page with its
                // title.
                MobclickAgent.onEvent(requireContext(), "3")
                startActivity(Intent(requireContext(), HealthMangerWebActivity::class.java).putExtra("url",
                    ApiService.base_URL + "mobile/index.html#/saturation?userId=").putExtra("title", "血氧饱和度"))
            }
            1 -> {
                // Logs analytics event "9", then opens the data-entry screen with index 3.
                MobclickAgent.onEvent(requireContext(), "9")
                startActivity(Intent(requireContext(), DataEntryForElderModeActivity::class.java).putExtra("index", 3))
            }
            else ->  requireContext().toastyError("暂不支持")
        }
    }

    @SuppressLint("SetTextI18n")
    fun convert(item: MultiItemEntity) {
        // Any MultiItemEntity that is not an Sp02Entity is treated the same as an empty list.
        when (item) {
            is Sp02Entity -> {
                if (item.sp02.isEmpty()) {
                    requireView().findViewById<FrameLayout>(R.id.data_empty_layout).visible()
                    requireView().findViewById<FrameLayout>(R.id.chart_info_layout).gone()
                } else {
                    requireView().findViewById<FrameLayout>(R.id.data_empty_layout).gone()
                    requireView().findViewById<FrameLayout>(R.id.chart_info_layout).visible()
                    // The chart container is stretched to fill its parent each time data is shown.
                    requireView().findViewById<FrameLayout>(R.id.chart_info_layout).layoutParams =
                        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT)
                    setLineChart(item)
                }
            }
            else -> {
                requireView().findViewById<FrameLayout>(R.id.data_empty_layout).visible()
                requireView().findViewById<FrameLayout>(R.id.chart_info_layout).gone()
            }
        }
        // The title layout is hidden in every branch.
        requireView().findViewById<FrameLayout>(R.id.title_layout).gone()
    }

    @SuppressLint("SetTextI18n")
    private fun setLineChart(item: Sp02Entity) {
        // The last reading is taken as the current one; convert makes sure the list is not empty
        // before calling this.
        requireView().findViewById<TextView>(R.id.current_sp02).text =
            item.sp02[item.sp02.size-1].saturation
        // Values under 95 count as low: 94 shows the alert in amber, while 95 hides it and uses
        // grey. toInt throws if saturation is not a whole-number string.
        if (item.sp02[item.sp02.size-1].saturation.toInt() < 95) {
            requireView().findViewById<TextView>(R.id.low_alert).visible()
            requireView().findViewById<TextView>(R.id.current_sp02).setTextColor(Color.parseColor("#FFB700"))
        } else {
            requireView().findViewById<TextView>(R.id.low_alert).gone()
            requireView().findViewById<TextView>(R.id.current_sp02).setTextColor(Color.parseColor("#404449"))
        }
        val yValues = ArrayList<Entry>()
        // X轴标签与本次数据一一对应
        xBottomData.clear()
        // Each entry's x is its index, so the first reading sits at 0. The label is taken from the
        // part of createTime before the first space, split on "-"; the second and third pieces
        // form the label. Fewer than three pieces throws.
        item.sp02.forEachIndexed { index, sp02 ->
            yValues.add(Entry(index.toFloat(), sp02.saturation.toFloat()))
            val time = sp02.createTime.split(" ")[0].split("-")
            xBottomData.add("${time[1]}-${time[2]}")
        }
        val spo2LineChart = requireView().findViewById<YLineChart>(R.id.spo2_chart)
        // 全局
        spo2LineChart.isScaleEnabled = false // 禁止放大或缩小
        // 去除描述
        spo2LineChart.description.isEnabled = false
        // 隐藏图例
        spo2LineChart.legend.isEnabled = false
        // 禁用边框
        spo2LineChart.setDrawBorders(false)
        // 禁止拖动时高亮
        spo2LineChart.setHighlightPerDragEnabled(false)
        // 底部内间距
        spo2LineChart.setExtraBottomOffset(4f)
        // 设置颜色代码
        val bloodSugarChartBgColorList = arrayListOf<ChartBackgroundColor>()
        // Shades the y band from 80 to 100 with a semi-transparent tint.
        bloodSugarChartBgColorList.add(ChartBackgroundColor(80f, 100f,
            Color.parseColor("#33F6B169")))
        spo2LineChart.setBgColor(bloodSugarChartBgColorList)

        val xAxis = spo2LineChart.xAxis
        xAxis.valueFormatter = IndexAxisValueFormatter(xBottomData)
        xAxis.setDrawAxisLine(false)
        xAxis.setDrawGridLines(false)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.axisMinimum = 0f
        // The x range is fixed at 0 to 6, which is seven slots. With scaling off, a reading at
        // index 7 or above falls outside the visible chart.
        xAxis.axisMaximum = 6f
        xAxis.textSize = 12f
        // 左边的Y轴灰色线条
        val yAxisLeft = spo2LineChart.axisLeft
        // The y range is 70 to 110 with granularity 10, giving dashed grid lines at 70, 80, 90,
        // 100 and 110.
        yAxisLeft.axisMinimum = 70f
        yAxisLeft.granularity = 10f
        yAxisLeft.gridLineWidth = 1f
        yAxisLeft.gridColor = (Color.parseColor("#8D969D"))
        yAxisLeft.enableGridDashedLine(10f, 10f, 0f)
        yAxisLeft.axisMaximum = 110f
        yAxisLeft.setDrawAxisLine(false)
        // 上次平均血氧饱和度
        yAxisLeft.removeAllLimitLines()
        // The reference line uses the first reading's lastSaturationAvg and is drawn only if that
        // string is not empty. Old limit lines are cleared first so repeated loads do not stack
        // them.
        if (item.sp02[0].lastSaturationAvg.isNotEmpty()) {
            val ll1 = LimitLine(item.sp02[0].lastSaturationAvg.toFloat(), "")
            ll1.lineWidth = 1f
            ll1.lineColor = (Color.parseColor("#8D969D"))
            yAxisLeft.addLimitLine(ll1)
        }

        // 右边的Y轴
        val yAxisRight = spo2LineChart.axisRight
        yAxisRight.isEnabled = false

        val lineDataSet = LineDataSet(yValues, "")
        lineDataSet.color = Color.parseColor("#FE9B54")
        lineDataSet.mode = LineDataSet.Mode.CUBIC_BEZIER
        // 隐藏描点的小圆
        lineDataSet.setDrawCircles(false)
        // 线宽
        lineDataSet.lineWidth = 2f
        // A line with a single entry has no segment to draw, so the lone point is shown as a solid
        // circle with a horizontal highlight line instead.
        if (item.sp02.size == 1) {
            // 描点圆点实心
            lineDataSet.setDrawCircles(true)
            lineDataSet.setDrawCircleHole(false)
            lineDataSet.setCircleColor(Color.parseColor("#4BDCD4"))
            // 选中后显示水平线
            lineDataSet.setDrawHorizontalHighlightIndicator(true)
        } else {
            lineDataSet.setDrawCircles(false) // 隐藏小圆
            // 去掉选中后的水平线
            lineDataSet.setDrawHorizontalHighlightIndicator(false)
        }
        // 选中后高亮线的颜色
        lineDataSet.highLightColor = Color.parseColor("#00000000")
        // Values are hidden; readings are shown through the marker views.
        val lineData = LineData(lineDataSet)
        // 隐藏数值
        lineData.setDrawValues(false)
        spo2LineChart.data = lineData
        // 显示选中的点
        spo2LineChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            // Both callbacks build the markers only while isMarkerAllNull reports none set. This
            // makes the first selection or deselection create them, and later events reuse them.
            override fun onValueSelected(e: Entry, h: Highlight) {
                if (requireView().findViewById<YLineChart>(R.id.spo2_chart).isMarkerAllNull()) {
                    createMakerView(requireView().findViewById(R.id.spo2_chart))
                }
            }

            override fun onNothingSelected() {
                if (requireView().findViewById<YLineChart>(R.id.spo2_chart).isMarkerAllNull()) {
                    createMakerView(requireView().findViewById(R.id.spo2_chart))
                }
            }
        })
    }

    private fun createMakerView(lineChart: YLineChart) {
        // The YLineMarkView is built against the chart viewed as a LineChart and is then linked to
        // the chart as its chartView.
        val pressureMarkerView = YLineMarkView(requireContext(), lineChart as LineChart, 3)
        // 还需要将背景MarkView与图表关联
        pressureMarkerView.chartView = lineChart
        val mv = LineMarkView(requireContext(), lineChart)
        lineChart.setLineMarkView(mv)
        val pv = PointMarkView(requireContext())
        lineChart.setPointMarkView(pv)
        // All three marker views are attached to the same chart instance that was passed in.
        lineChart.setBloodPressureMarkView(pressureMarkerView)
    }
}
