// Stand-in for loper7 DateTimePicker's StringUtils (com.loper7.date_time_picker): formats a time.
package com.loper7.date_time_picker

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object StringUtils {
    fun conversionTime(time: Long, format: String = "yyyy-MM-dd HH:mm:ss"): String =
        SimpleDateFormat(format, Locale.getDefault()).format(Date(time))
}
