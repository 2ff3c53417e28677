/*
 * Formats and parses dates through one SimpleDateFormat per thread, and also builds hour and
 * minute picker lists, day counts per month, calendar marks and an hours-and-tenths time
 * difference. The shared formatter keeps whatever pattern was last applied, so every method sets
 * its own pattern before it formats or parses. getTimeDifference relies on this: it parses with
 * the pattern left behind by its own dateFormat call.
 */
package com.fenrarex.jjyl.util

import android.graphics.Color
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

object DateUtils {

    /**
     * SimpleDateFormat keeps mutable state, so each thread gets its own lazily created instance.
     */
    private val SIMPLE_DATE_FORMAT = ThreadLocal<SimpleDateFormat>()

    /**
     * The return type is nullable, but a formatter is always created and stored on first use, so
     * callers unwrap it with !!.
     */
    private fun getDateFormat(): SimpleDateFormat? {
        var sdf = SIMPLE_DATE_FORMAT.get()
        if (null == sdf) {
            sdf = SimpleDateFormat()
            SIMPLE_DATE_FORMAT.set(sdf)
        }
        return sdf
    }

    /**
     * 小时
     */
    fun getHourList(): ArrayList<String> {
        val hours: ArrayList<String> = ArrayList()
        // Produces "00" to "23", with single digits zero-padded.
        for (i in 0..23) {
            if (i < 10) hours.add("0$i") else hours.add(i.toString() + "")
        }
        return hours
    }

    /**
     * 分钟
     */
    fun getMinuterList(): ArrayList<String> {
        val Minuter: ArrayList<String> = ArrayList()
        // Produces "00" to "59", zero-padded the same way as the hours.
        for (i in 0..59) {
            if (i < 10) Minuter.add("0$i") else Minuter.add(i.toString() + "")
        }
        return Minuter
    }

    /**
     * 获取当前时间
     */
    fun getCurrentDate(pattern: String?): String {
        getDateFormat()!!.applyPattern(pattern)
        val date = Date(System.currentTimeMillis())
        return getDateFormat()!!.format(date)
    }

    /**
     * 时间戳
     */
    private fun getDateMillis(dateString: String, pattern: String): Long {
        // Returns 0 when parsing fails, so a failed parse looks the same as the epoch instant.
        getDateFormat()!!.applyPattern(pattern)
        var dateMillis: Long = 0
        try {
            val date = getDateFormat()!!.parse(dateString)
            dateMillis = date.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return dateMillis
    }

    /**
     * 时间转换
     */
    fun dateFormat(millis: Long, pattern: String): String {
        getDateFormat()!!.applyPattern(pattern)
        val date = Date(millis)
        return getDateFormat()!!.format(date)
    }

    /**
     * 将一种日期格式字符串转为另一种日期格式字符串
     */
    private fun dateFormat(dateString: String, oldPattern: String, newPattern: String): String {
        // Falls back to the original string when parsing fails (or when the date is exactly epoch
        // 0).
        val dateMillis = getDateMillis(dateString, oldPattern)
        return if (0L != dateMillis) {
            dateFormat(dateMillis, newPattern)
        } else {
            dateString
        }
    }

    // 获取某年某月的天数
    fun getDaysByYearMonth(year: Int, month: Int): Int {
        val calendar = java.util.Calendar.getInstance()
        calendar[java.util.Calendar.YEAR] = year
        // Calendar months start at zero, so month 2 maps to index 1, which is February.
        calendar[java.util.Calendar.MONTH] = month - 1
        calendar[java.util.Calendar.DATE] = 1 //把日期设置为当月第一天
        // roll moves only the day field and does not carry into the month, so stepping back from
        // day 1 wraps to the month's last day; a leap-year February gives 29.
        calendar.roll(java.util.Calendar.DATE, -1) //日期回滚一天，也就是最后一天
        return calendar[java.util.Calendar.DATE]
    }

    //此方法用来显示标记，可以不要
    fun getSchemeCalendar(pattern: String): com.haibin.calendarview.Calendar {
        val calendar = com.haibin.calendarview.Calendar()
        // Expects a "year-month-day" string; fewer than three parts or a non-numeric part throws.
        calendar.year = pattern.split("-")[0].toInt()
        calendar.month = pattern.split("-")[1].toInt()
        calendar.day = pattern.split("-")[2].toInt()
        calendar.schemeColor = Color.parseColor("#05BE00") //如果单独标记颜色、则会使用这个颜色
        return calendar
    }

    //传入开始和结束时间，计算两个时间相隔的小时数（不计整天，小数位为分钟/6）
    fun getTimeDifference(
        startTime: Long,
        endTime: Long
    ): String {
        // Formatting to minute precision drops seconds and milliseconds from both times before
        // they are subtracted.
        val startTimeString = dateFormat(startTime, "yyyy-MM-dd HH:mm")
        val endTimeString = dateFormat(endTime, "yyyy-MM-dd HH:mm")
        // This parses with "yyyy-MM-dd HH:mm", the pattern that dateFormat left on this thread's
        // formatter.
        val d1 = getDateFormat()!!.parse(startTimeString)
        val d2 = getDateFormat()!!.parse(endTimeString)
        val diff = d2.time - d1.time //这样得到的差值是毫秒级别
        // Whole days are removed, so only the hours left over are reported.
        val days: Long = diff / (1000 * 60 * 60 * 24)
        val hours: Long = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60)
        val m = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60)

        // The fraction is minutes divided by 6 with integer division: 1h45m gives 45/6=7, so
        // "1.7"; 26h30m gives days=1, hours=2, so "2.5".
        return "" + hours + "." + (m / 6)
    }
}
