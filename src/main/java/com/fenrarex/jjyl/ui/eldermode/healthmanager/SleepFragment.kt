/*
 * Shows an elder-mode sleep card as a bar chart of sleep records for the currently selected
 * relative. requestData asks the view model for the home module, and the observer set up in
 * createObserver handles the result. On success it passes the sleeping list, wrapped in a
 * SleepEntity, to convert, which switches between the empty and chart layouts and then calls
 * setLineChart to fill two summary texts and configure the chart. A bus event reloads the data,
 * and the single function entry opens a web page.
 */
package com.fenrarex.jjyl.ui.eldermode.healthmanager

import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.graphics.toColorInt
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.view.visible
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.util.Bus
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.utils.Fill
import com.umeng.analytics.MobclickAgent
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.ElderModeFunctionItem
import com.fenrarex.jjyl.entity.healthmanger.SleepEntity
import com.fenrarex.jjyl.network.ApiService
import com.fenrarex.jjyl.ui.health.HealthMangerWebActivity
import com.fenrarex.jjyl.ui.relatives.RelativesManger
import com.fenrarex.jjyl.util.MultiItemEntity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.viewmodel.HealthManagementViewModel
import com.fenrarex.jjyl.weight.ChartBackgroundColor
import com.fenrarex.jjyl.weight.YBarChart
import com.fenrarex.jjyl.weight.YBarMarkView

class SleepFragment : BaseElderModelFunctionFragment() {

    override fun dataLayoutId(): Int = R.layout.chart_sleep_layout

    /**
     * Gives the data area a fixed height taken from a dimension resource, converted from float
     * pixels to int by truncation.
     */
    override fun dataLayoutHeight(): Int {
        return resources.getDimension(R.dimen.dp300).toInt()
    }

    override fun requestData() {
        mViewModel.queryHomeModule(RelativesManger.instance.currentRelative.userId, true)
    }

    override fun createObserver() {
        // Only a "DataChange" payload of 0 triggers a reload; any other integer is ignored.
        Bus.observe<Int>("DataChange", this) {
            if (it == 0) {
                requestData()
            }
        }
        mViewModel.mQueryHomeModule.observe(this) {
            parseState(it, { result ->
                showDataAndFunctionLayout(RelativesManger.instance.currentRelative.userId == getSpValue("NotSaveSpKey","userId",""))
                val entity = result.sleeping
                // The relative's userId is packed with the list so convert receives a single
                // MultiItemEntity.
                convert(SleepEntity(entity,RelativesManger.instance.currentRelative.userId))
            }, { error ->
                requireContext().toastyError(error.errorMsg)
            })
        }
    }

    /**
     * The range 0..0 runs one iteration, so the returned list holds exactly one item, the data
     * interpretation entry.
     */
    override fun getFunctions(): List<ElderModeFunctionItem> {
        val list = mutableListOf<ElderModeFunctionItem>()
        for (index in 0..0) {
            val item = when (index) {
                0 -> ElderModeFunctionItem("数据解读", R.mipmap.elder_mode_health_manager_data)
                else -> ElderModeFunctionItem("暂不支持")
            }
            list.add(item)
        }
        return list
    }

    override fun onFunctionClick(position: Int, function: ElderModeFunctionItem) {
        when (position) {
            0 -> {
                // Records an analytics event with MobclickAgent before the web page opens.
                MobclickAgent.onEvent(requireContext(), "19")
                startActivity(
                    Intent(
                        requireContext(),
                        HealthMangerWebActivity::class.java
                    )
                        .putExtra("url", ApiService.base_URL + "mobile/index.html#/sleep?userId=")
                        .putExtra(
                            "title", "睡眠"
                        )
                )
            }
            else -> requireContext().toastyError("暂不支持")
        }
    }

    /**
     * Shows the chart only for a SleepEntity with at least one record; any other entity, or an
     * empty list, shows the empty layout instead.
     */
    fun convert(item: MultiItemEntity) {
        if (item is SleepEntity && item.sleep.isNotEmpty()) {
            requireView().findViewById<FrameLayout>(R.id.data_empty_layout).gone()
            requireView().findViewById<FrameLayout>(R.id.chart_info_layout).visible()
            // On every non-empty load the chart container's layout params are replaced so that it
            // fills its parent in both directions.
            requireView().findViewById<FrameLayout>(R.id.chart_info_layout).layoutParams =
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            item.apply {
                setLineChart(this)
            }
        } else {
            requireView().findViewById<FrameLayout>(R.id.data_empty_layout).visible()
            requireView().findViewById<FrameLayout>(R.id.chart_info_layout).gone()
        }
        // The title layout is hidden in both branches.
        requireView().findViewById<FrameLayout>(R.id.title_layout).gone()
    }

    /**
     * Holds the x-axis labels, one per record in record order, and is shared with the
     * IndexAxisValueFormatter set below.
     */
    private val xBottomData = ArrayList<String>()
    private fun setLineChart(item: SleepEntity) {
        // Only the last record is summarised. sleepingTime is read as hours with one decimal digit
        // of tenths, each tenth being 6 minutes, so "7.5" shows as "7h30min". A value with no "."
        // reads as 0 tenths.
        requireView().findViewById<TextView>(R.id.sleep_duration).text =
            item.sleep[item.sleep.size - 1].sleepingTime.split(".")[0].plus("h")
                .plus((item.sleep[item.sleep.size - 1].sleepingTime.split(".").getOrElse(1) { "0" }.toInt() * 6).toString())
                .plus("min")
        // The average text also comes from the last record only.
        requireView().findViewById<TextView>(R.id.sleep_avg).text =
            item.sleep[item.sleep.size - 1].lastSleepAvg
        val entries = ArrayList<BarEntry>()
        // labels are rebuilt for every data load
        xBottomData.clear()
        item.sleep.forEachIndexed { index, sleepEntity ->
            entries.add(BarEntry(index.toFloat(), sleepEntity.sleepingTime.toFloat()))
            val time = sleepEntity.createTime
            if (time.isNullOrEmpty()) {
                xBottomData.add("00-00")
            } else {
                // Keeps the date part before the first space, then its second and third
                // dash-separated fields, so a "year-month-day time" value is labelled "month-day".
                val split = time.split(" ")
                val dateArray = split[0].split("-")
                xBottomData.add("${dateArray[1]}-${dateArray[2]}")
            }
        }
        requireView().findViewById<YBarChart>(R.id.sleep_chart).apply {
            setScaleEnabled(false)
            description.isEnabled = false
            legend.isEnabled = false
            setDrawBorders(false)
            setHighlightPerDragEnabled(false)
            setDrawBarShadow(false)

            setExtraBottomOffset(4f)
            // The background setting is built from 6f, 8f and a mostly transparent colour, whose
            // leading 0x33 alpha byte sets its opacity.
            val color = "#336A88DE".toColorInt()
            setBgColor(arrayListOf(ChartBackgroundColor(6f, 8f, color)))
        }
        requireView().findViewById<YBarChart>(R.id.sleep_chart).xAxis.apply {
            valueFormatter = IndexAxisValueFormatter(xBottomData)
            setDrawAxisLine(false)
            setDrawGridLines(false)
            position = XAxis.XAxisPosition.BOTTOM
            // A range from -0.5 to 6.5 fits bars at indices 0 to 6 with half a slot of margin on
            // each side. Records beyond the seventh fall outside this fixed range.
            axisMinimum = -0.5f
            textSize = 12f
            axisMaximum = 6.5f
        }
        val limitLine = LimitLine(50f, "")
        limitLine.lineColor = "#8D969D".toColorInt()
        requireView().findViewById<YBarChart>(R.id.sleep_chart).axisLeft.apply {//左侧Y轴设置
            // The left axis is fixed from 0 to 12 hours whatever the data holds.
            axisMinimum = 0f
            gridLineWidth = 1f
            gridColor = "#E0E9F0".toColorInt()
            enableGridDashedLine(10f, 10f, 0f)
            axisMaximum = 12f
            setDrawAxisLine(false)
            addLimitLine(limitLine)
        }
        val fills = ArrayList<Fill>()
        // An MPAndroidChart Fill with two colours paints each bar as a gradient between them.
        fills.add(Fill("#7770F9".toColorInt(), "#4061BF".toColorInt()))
        requireView().findViewById<YBarChart>(R.id.sleep_chart).axisRight.isEnabled = false
        val set: BarDataSet
        set = BarDataSet(entries, "")
        set.fills = fills
        val dataSets = ArrayList<IBarDataSet>()
        dataSets.add(set)
        val data = BarData(dataSets as List<IBarDataSet>?)
        val barMarkView = YBarMarkView(requireContext(), object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                // Converts the highlighted value back to hours and minutes. For 7.5 the float
                // prints as "7.5", giving 7 hours and 5*6 = 30 minutes. For 8.0 it gives 8 hours
                // and 0 minutes.
                return value.toString().split(".")[0] + "小时" + (value.toString()
                    .split(".")[1].toInt() * 6).toString() + "分钟"
            }
        }, requireView().findViewById(R.id.sleep_chart))
        barMarkView.setChartView(requireView().findViewById(R.id.sleep_chart))
        requireView().findViewById<YBarChart>(R.id.sleep_chart).marker = barMarkView

        set.valueTextSize = 12f
        // Values are not drawn above the bars, so the marker shows the duration only when a bar is
        // highlighted.
        data.setDrawValues(false)
        // Bar width is in x-axis units, so each bar takes a fifth of the one-unit slot between
        // indices.
        data.barWidth = 0.2f
        requireView().findViewById<YBarChart>(R.id.sleep_chart).data = data
    }


}
