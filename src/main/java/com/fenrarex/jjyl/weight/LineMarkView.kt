/*
 * A chart marker whose vertical line is resized on every highlight so that it runs from the
 * highlighted point down to 18dp above the chart's bottom.
 */
package com.fenrarex.jjyl.weight

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.torsavik.comment.ext.util.dp2px
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.fenrarex.jjyl.R

class LineMarkView(context: Context, private val lineChart: LineChart) :
    MarkerView(context, R.layout.line_mark_view_layout) {

    private val lineH: View = findViewById(com.king.zxing.R.id.line)
    var param: ViewGroup.LayoutParams = lineH.layoutParams

    override fun refreshContent(e: Entry, highlight: Highlight) {
        val padding = dp2px(18)
        // Example: a chart height of 600px, a point at yPx 200 and a padding of 54px give a 346px
        // line. The height is set before super.refreshContent, whose base version measures and
        // lays out the marker.
        param.height = lineChart.height - highlight.yPx.toInt() - padding
        lineH.layoutParams = param
        super.refreshContent(e, highlight)
    }
}
