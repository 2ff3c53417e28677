/*
 * Marker popup for a bar chart that shows the highlighted entry's date and value. refreshContent
 * fills one TextView with the x value, formatted by the chart's own x-axis formatter, and the y
 * value, formatted by the formatter passed in. getOffset centers the popup above the point.
 */
package com.fenrarex.jjyl.weight

import android.content.Context
import android.widget.TextView
import com.torsavik.comment.ext.util.dp2px
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.fenrarex.jjyl.R

class YBarMarkView(
    context: Context,
    private val xAxisValueFormatter: IAxisValueFormatter,
    private val barChart: BarChart
) : MarkerView(context, R.layout.blood_pressure_mark_view_layout) {
    private val tvContent: TextView = findViewById(R.id.tv)

    override fun refreshContent(e: Entry, highlight: Highlight) {
        super.refreshContent(e, highlight)
        tvContent.text =
            "日期:" + barChart.xAxis.valueFormatter.getFormattedValue(
                e.x,
                barChart.xAxis
            ) + "\n" +
                    xAxisValueFormatter.getFormattedValue(e.y, null)
    }

    /**
     * For a 120 px wide marker, the offset is -60 px across, and the marker rises by its full
     * height plus 6 dp.
     */
    override fun getOffset(): MPPointF {
        // 水平居中，绘制在点的上方
        return MPPointF(-(width / 2).toFloat(), (-height - dp2px(6)).toFloat())
    }
}
