// Stand-in for loper7 DateTimePicker's CardDatePickerDialog (com.loper7.date_time_picker.dialog):
// the builder shows a dialog with a date picker bounded by min/max time and hands the chosen time
// (clamped to those bounds) to setOnChoose.
package com.loper7.date_time_picker.dialog

import android.app.AlertDialog
import android.content.Context
import android.widget.DatePicker
import java.util.Calendar

object CardDatePickerDialog {
    const val STACK = 2

    fun builder(context: Context) = Builder(context)

    class Builder(private val context: Context) {
        private var minTime = 0L
        private var maxTime = 0L
        private var defaultTime = System.currentTimeMillis()
        private var chooseText = "确定"
        private var onChoose: ((Long) -> Unit)? = null

        // These four setters are ignored in this stub, unlike the library, which applies them to
        // its card-style wheel picker.
        fun showBackNow(b: Boolean) = this
        fun setDisplayType(types: MutableList<Int>) = this
        fun setBackGroundModel(model: Int) = this
        fun setWrapSelectorWheel(wrap: Boolean) = this
        fun setMinTime(millis: Long) = apply { minTime = millis }
        fun setMaxTime(millis: Long) = apply { maxTime = millis }
        fun setDefaultTime(millis: Long) = apply { defaultTime = millis }
        fun setOnChoose(text: String = "确定", listener: ((Long) -> Unit)? = null) = apply {
            chooseText = text
            onChoose = listener
        }

        private fun clamp(millis: Long): Long {
            var t = millis
            if (minTime > 0 && t < minTime) t = minTime
            if (maxTime > 0 && t > maxTime) t = maxTime
            return t
        }

        fun build(): AlertDialog {
            // A framework DatePicker picks only the date, so the chosen time keeps the default
            // time's hour and minute.
            val picker = DatePicker(context)
            if (minTime > 0) picker.minDate = minTime
            if (maxTime > 0) picker.maxDate = maxTime
            val start = Calendar.getInstance().apply { timeInMillis = clamp(defaultTime) }
            picker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH))
            return AlertDialog.Builder(context)
                .setView(picker)
                .setNegativeButton("取消", null)
                .setPositiveButton(chooseText) { _, _ ->
                    start.set(picker.year, picker.month, picker.dayOfMonth)
                    onChoose?.invoke(clamp(start.timeInMillis))
                }
                .create()
        }
    }
}
