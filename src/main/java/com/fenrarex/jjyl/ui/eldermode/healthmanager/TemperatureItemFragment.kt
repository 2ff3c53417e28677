/*
 * Elder-mode temperature page. It asks HealthManagementViewModel for the current relative's module
 * data. On success it shows the function tiles only when that relative is the signed-in user, then
 * draws the readings. An empty list shows the empty state; otherwise the page shows the latest
 * value, a status icon and a bar chart of every reading by date. A "DataChange" bus event with
 * value 0 repeats the request.
 */
package com.fenrarex.jjyl.ui.eldermode.healthmanager

import android.content.Intent
import android.graphics.Color
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.torsavik.comment.util.Bus
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.utils.Fill
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.app.Constants
import com.fenrarex.jjyl.entity.ElderModeFunctionItem
import com.fenrarex.jjyl.entity.healthmanger.TemperatureEntity
import com.fenrarex.jjyl.network.ApiService
import com.fenrarex.jjyl.ui.health.DataEntryForElderModeActivity
import com.fenrarex.jjyl.ui.health.HealthMangerWebActivity
import com.fenrarex.jjyl.ui.relatives.RelativesManger
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.weight.ChartBackgroundColor
import com.fenrarex.jjyl.weight.YBarChart
import com.fenrarex.jjyl.weight.YBarMarkView

/**
 * The tiles at positions 0 and 1 open the temperature web reading and the temperature data-entry
 * screen.
 */
class TemperatureItemFragment : BaseElderModelFunctionFragment() {
    /**
     * Cleared and refilled on each chart draw and handed to the x-axis formatter, so label i is
     * the date of bar i.
     */
    private val xBottomData = arrayListOf<String>()

    override fun dataLayoutId(): Int = R.layout.chart_temperature_layout

    /**
     * getDimension returns the dp300 resource in pixels, truncated to Int.
     */
    override fun dataLayoutHeight(): Int = resources.getDimension(R.dimen.dp300).toInt()

    override fun requestData() {
        // The user id comes from the relative currently selected in RelativesManger, which may
        // differ from the signed-in user.
        mViewModel.queryHomeModule(RelativesManger.getInstance().currentRelative.userId, true)
    }

    override fun createObserver() {
        // Only the value 0 triggers a reload; other values are ignored.
        Bus.observe<Int>("DataChange", this) {
            if (it == 0) requestData()
        }
        mViewModel.mQueryHomeModule.observe(this) { resultState ->
            parseState(resultState, { data ->
                val userId = RelativesManger.getInstance().currentRelative.userId
                // Compares against the id saved in the "NotSaveSpKey" store. Viewing a relative
                // hides the tiles, while the data layout shows either way.
                showDataAndFunctionLayout(userId == getSpValue("NotSaveSpKey", "userId", ""))
                convert(TemperatureEntity(data.temperature, userId))
            }, {
                toastyError(requireContext(), it.errorMsg)
            })
        }
    }

    override fun getFunctions(): List<ElderModeFunctionItem> = listOf(
        ElderModeFunctionItem("数据解读", R.mipmap.elder_mode_health_manager_data),
        ElderModeFunctionItem("录入数据", R.mipmap.elder_mode_health_manager_input_data)
    )

    override fun onFunctionClick(position: Int, function: ElderModeFunctionItem) {
        when (position) {
            // Position 0 opens the web page with the title 体温.
            0 -> startActivity(
                Intent(requireContext(), HealthMangerWebActivity::class.java)
                    .putExtra("url", ApiService.base_URL + "mobile/index.html#/temperature?userId=")
                    .putExtra("title", "体温")
            )
            // Position 1 opens data entry with TYPE_TEMPERATURE as the "index" extra.
            1 -> startActivity(Intent(requireContext(), DataEntryForElderModeActivity::class.java).putExtra("index", Constants.ChartViewType.TYPE_TEMPERATURE))
            else -> toastyError(requireContext(), "暂不支持")
        }
    }

    private fun convert(item: TemperatureEntity) {
        // setBarChart runs only for a non-empty list, which it relies on when it reads the last
        // element.
        if (item.temperature.isEmpty()) {
            requireView().findViewById<FrameLayout>(R.id.data_empty_layout).visible()
            requireView().findViewById<FrameLayout>(R.id.chart_info_layout).gone()
        } else {
            requireView().findViewById<FrameLayout>(R.id.data_empty_layout).gone()
            requireView().findViewById<FrameLayout>(R.id.chart_info_layout).visible()
            setBarChart(item)
        }
        // The title row is hidden in both branches.
        requireView().findViewById<FrameLayout>(R.id.title_layout).gone()
    }

    private fun setBarChart(item: TemperatureEntity) {
        // The value shown and classified is the last element of the list.
        val current = item.temperature[item.temperature.size - 1].temperature
        requireView().findViewById<TextView>(R.id.current_temperature_tv).text = current
        // Same bands as the health-management card: 36.1–37.2 normal, above high, below low.
        val (icon, status) = when {
            current.toDouble() in 36.1..37.2 -> R.mipmap.temperature_right to "正常"
            current.toDouble() > 37.2 -> R.mipmap.temperature_high to "偏高"
            else -> R.mipmap.temperature_low to "偏低"
        }
        requireView().findViewById<ImageView>(R.id.current_temperature_iv).setBackgroundResource(icon)
        requireView().findViewById<TextView>(R.id.status).text = status

        val entries = arrayListOf<BarEntry>()
        xBottomData.clear()
        item.temperature.forEachIndexed { index, temperature ->
            entries.add(BarEntry(index.toFloat(), temperature.temperature.toFloat()))
            // Takes the part before the first space and splits it on dashes. Fields 1 and 2 become
            // the label, so a createTime of yyyy-MM-dd HH:mm:ss form shows as MM-dd. It needs at
            // least three dash-separated fields.
            val date = temperature.createTime.split(" ")[0].split("-")
            xBottomData.add(date[1] + "-" + date[2])
        }
        val chart = requireView().findViewById<YBarChart>(R.id.temperature_chart)
        chart.setScaleEnabled(false)
        chart.description.isEnabled = false
        chart.legend.isEnabled = false
        chart.setDrawBorders(false)
        chart.isHighlightPerDragEnabled = false
        chart.setDrawBarShadow(false)
        chart.extraBottomOffset = 4f
        // Shades the y range 36.1 to 37.2, the same band the status check treats as normal.
        chart.setBgColor(arrayListOf(ChartBackgroundColor(36.1f, 37.2f, Color.parseColor("#33FCED76"))))
        chart.xAxis.apply {
            valueFormatter = IndexAxisValueFormatter(xBottomData)
            setDrawAxisLine(false)
            setDrawGridLines(false)
            position = XAxis.XAxisPosition.BOTTOM
            // The x range is fixed at -0.5 to 6.5, room for seven bars centred on indices 0 to 6
            // with half a slot on each side. Scaling is turned off above.
            axisMinimum = -0.5f
            axisMaximum = 6.5f
            textSize = 12f
        }
        // Unlabelled reference line at 37 on the left axis.
        val limitLine = LimitLine(37f, "")
        limitLine.lineColor = Color.parseColor("#8D969D")
        chart.axisLeft.apply {
            // The y range is fixed at 32 to 42 whatever the data.
            axisMinimum = 32f
            axisMaximum = 42f
            gridColor = Color.parseColor("#E0E9F0")
            enableGridDashedLine(10f, 10f, 0f)
            setDrawAxisLine(false)
            addLimitLine(limitLine)
        }
        chart.axisRight.isEnabled = false
        val set = BarDataSet(entries, "")
        // A single Fill with start and end colours draws a gradient. Because it is the only fill,
        // every bar uses it.
        set.fills = arrayListOf(Fill(Color.parseColor("#FFF8F15A"), Color.parseColor("#FFF6D717")))
        val barData = BarData(set)
        barData.setDrawValues(false)
        // Bar width is in x-axis units, so each bar takes a fifth of its one-unit slot.
        barData.barWidth = 0.2f
        // Marker text is the bar value followed by ℃; for example, 36.5 shows as 36.5℃.
        val markerView = YBarMarkView(requireContext(), IAxisValueFormatter { value, _ -> value.toString() + "℃" }, chart)
        markerView.chartView = chart
        chart.marker = markerView
        // The data is set last, after the axes, fills and marker are configured.
        chart.data = barData
    }
}
