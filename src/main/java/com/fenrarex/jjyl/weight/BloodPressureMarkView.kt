/*
 * A chart marker inflated from a layout. The chart draws it at the highlighted entry, shifted by
 * getOffset, and refreshing its content defers to the base class.
 */
package com.fenrarex.jjyl.weight

import android.content.Context
import android.widget.TextView
import com.torsavik.comment.ext.util.dp2px
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.fenrarex.jjyl.R

class BloodPressureMarkView(context: Context, private val lineChart: LineChart) :
    MarkerView(context, R.layout.blood_pressure_mark_view_layout) {

    private val tvContent: TextView = findViewById(R.id.tv)

    override fun refreshContent(e: Entry, highlight: Highlight) {
        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF {
        // Centres the marker horizontally on the point and lifts it above by its own height plus
        // dp2px(6); for example, an 80×40 px view with dp2px(6) = 18 gives (-40, -58).
        return MPPointF((-(width / 2)).toFloat(), (-height - dp2px(6)).toFloat())
    }
}
