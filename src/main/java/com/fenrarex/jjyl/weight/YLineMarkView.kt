/*
 * Builds the text of the MPAndroidChart pop-up marker shown above a highlighted point of a line
 * chart, with the constructor's index choosing the label set. For index 1 it pairs entries from
 * the chart's first two data sets that sit at the same position and shows both values. For indexes
 * 2 to 5 it shows only the highlighted entry's own y. Any other index leaves the text unchanged.
 */
package com.fenrarex.jjyl.weight

import android.content.Context
import android.widget.TextView
import com.torsavik.comment.ext.util.dp2px
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.fenrarex.jjyl.R

class YLineMarkView(context: Context, private val lineChart: LineChart, private val index: Int) : MarkerView(context, R.layout.blood_pressure_mark_view_layout) {

    private val tvContent: TextView = findViewById(R.id.tv)

    override fun refreshContent(e: Entry, highlight: Highlight) {
        when (index) {
            1 -> {
                val sDataSet = lineChart.lineData.getDataSetByIndex(0) as LineDataSet
                val dDataSet = lineChart.lineData.getDataSetByIndex(1) as LineDataSet
                // The position is found in the data set the highlight belongs to and then read
                // from both sets, so both sets must have the same length and order. This local
                // shadows the class field index.
                val index = if (highlight.dataSetIndex == 0) sDataSet.getEntryIndex(e) else dDataSet.getEntryIndex(e)
                val sValue = sDataSet.getEntryForIndex(index)
                val dValue = dDataSet.getEntryForIndex(index)
                // The formatted x label is split on "-" and only its first two parts are kept, so
                // the label must contain at least one "-".
                tvContent.text = "日期:${lineChart.xAxis.valueFormatter.getFormattedValue(e.x, lineChart.xAxis).split("-")[0]}-${lineChart.xAxis.valueFormatter.getFormattedValue(e.x, lineChart.xAxis).split("-")[1]}\n收缩压：${dValue.y.toInt()}\n舒张压：${sValue.y.toInt()}"
            }

            2 -> {
                tvContent.text = "日期:${lineChart.xAxis.valueFormatter.getFormattedValue(e.x, lineChart.xAxis) }\n体重：${e.y.toInt() }"
            }

            3 -> {
                tvContent.text = "日期:${lineChart.xAxis.valueFormatter.getFormattedValue(e.x, lineChart.xAxis) }\n血氧饱和度：${e.y.toInt() }"
            }

            4 -> {
                tvContent.text = "日期:${lineChart.xAxis.valueFormatter.getFormattedValue(e.x, lineChart.xAxis) }\n心率：${e.y.toInt() }"
            }

            5 -> {
                tvContent.text = "日期:${lineChart.xAxis.valueFormatter.getFormattedValue(e.x, lineChart.xAxis) }\n呼吸：${e.y.toInt() }"
            }
        }
        // Called after the text is set so that MarkerView measures and lays out the view with the
        // new content.
        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF {
        // Centres the marker on the point and lifts its bottom 6dp above it; for example, a
        // 200px-wide view gets an x offset of -100.
        return MPPointF((-(width / 2)).toFloat(), -height.toFloat() - dp2px(6))
    }

}
