/*
 * Labels axis or marker values by adding 小时 to the float text, so 8 becomes "8.0小时".
 */
package com.fenrarex.jjyl.ui.eldermode.healthmanager

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter

internal object HourAxisFormatter : IAxisValueFormatter {
    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        return "${value.toString()}小时"
    }
}
