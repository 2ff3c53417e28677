/*
 * Shows a bottom-anchored, cancellable dialog where the user picks a single day or a date range on
 * a CalendarView, then reports the choice through customCallback. newInstance stores optional
 * start and end calendars as serializable arguments. initData reads them back, defaults the start
 * to today, preselects the range, scrolls to it and keeps the month title in step with paging.
 * initView wires the cancel, previous/next month and confirm buttons and installs MyRangeMonthView
 * as the month renderer. On confirm, code 0 carries selectedCalendar when no range exists;
 * otherwise code 1 carries the range list.
 */
package com.fenrarex.jjyl.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.viewmodel.MedicalCareViewModel
import com.fenrarex.jjyl.weight.MyRangeMonthView

class DatePickerForRange : BaseVMDialogFragment<MedicalCareViewModel>() {
    override fun layoutId(): Int {
        return R.layout.fragment_dialog_date_picker_for_range
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun isCancelable(): Boolean {
        return true
    }

    /**
     * Assigned only in initData, so reading it before initData runs throws because it is lateinit.
     */
    private lateinit var selectedStartCalendar: Calendar

    override fun initView() {
        requireView().findViewById<TextView>(R.id.cancel_btn).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<ImageView>(R.id.pre_month_btn).setOnClickListener {
            requireView().findViewById<CalendarView>(R.id.calendarView).scrollToPre(true)
        }

        requireView().findViewById<ImageView>(R.id.next_month_btn).setOnClickListener {
            requireView().findViewById<CalendarView>(R.id.calendarView).scrollToNext(true)
        }

        requireView().findViewById<TextView>(R.id.sure_btn).setOnClickListener {
            var isSelectSingleTime = false
            // isNullOrEmpty treats both a null and an empty range list as a single-day selection.
            if (requireView().findViewById<CalendarView>(R.id.calendarView).selectCalendarRange.isNullOrEmpty()) {
                isSelectSingleTime = true
            }

            if (isSelectSingleTime) {
                customCallback?.callback(
                    0,
                    requireView().findViewById<CalendarView>(R.id.calendarView).selectedCalendar
                )
            }

            if (!isSelectSingleTime) {
                customCallback?.callback(
                    1,
                    requireView().findViewById<CalendarView>(R.id.calendarView).selectCalendarRange,
                )
            }
            // Allowing state loss avoids the exception a plain dismiss throws after the host has
            // saved its state.
            dismissAllowingStateLoss()
        }

        requireView().findViewById<CalendarView>(R.id.calendarView).setMonthView(MyRangeMonthView::class.java)
    }

    companion object {
        /**
         * Both bounds default to null and are stored under the keys "start" and "end", which
         * initData reads back.
         */
        fun newInstance(
            startCalendar: Calendar? = null,
            endCalendar: Calendar? = null
        ): DatePickerForRange {
            val range = DatePickerForRange()
            val bundle = Bundle()
            bundle.putSerializable("start", startCalendar)
            bundle.putSerializable("end", endCalendar)
            range.arguments = bundle
            return range
        }
    }

    override fun initData() {

        selectedStartCalendar =
            if (requireArguments().getSerializable("start") as Calendar? == null) {
                // Builds today's date in the library's Calendar type; adding zero days leaves the
                // date unchanged.
                val calendar = java.util.Calendar.getInstance()
                calendar.add(java.util.Calendar.DAY_OF_MONTH, 0)
                val nowCalendar = com.haibin.calendarview.Calendar()
                nowCalendar.year = calendar[java.util.Calendar.YEAR]
                // java.util.Calendar months are zero-based, so March reads as 2 and is stored as
                // 3.
                nowCalendar.month = calendar[java.util.Calendar.MONTH] + 1
                nowCalendar.day = calendar[java.util.Calendar.DAY_OF_MONTH]
                nowCalendar
            } else {
                requireArguments().getSerializable("start") as Calendar
            }
        // With no end given, the range is set from the start to itself, so one day is preselected.
        if (requireArguments().getSerializable("end") as Calendar? == null) {
            requireView().findViewById<CalendarView>(R.id.calendarView)
                .setSelectCalendarRange(selectedStartCalendar, selectedStartCalendar)
        } else {
            requireView().findViewById<CalendarView>(R.id.calendarView)
                .setSelectCalendarRange(
                    selectedStartCalendar, requireArguments().getSerializable("end") as Calendar
                )
        }

        // Scrolling to the start keeps the visible month matched to the preselected range and to
        // the title set below.
        requireView().findViewById<CalendarView>(R.id.calendarView).scrollToCalendar(
            selectedStartCalendar.year, selectedStartCalendar.month, selectedStartCalendar.day
        )
        requireView().findViewById<CalendarView>(R.id.calendarView)
            .setOnMonthChangeListener(object : CalendarView.OnMonthChangeListener {
                override fun onMonthChange(year: Int, month: Int) {
                    // Rewrites the title as the year followed by 年 and the month followed by 月
                    // each time the calendar pages.
                    requireView().findViewById<TextView>(R.id.current_month_tv).text =
                        year.toString() + "年" + month + "月"
                }
            })

        // Sets the initial title here, because the month-change listener is only registered above.
        requireView().findViewById<TextView>(R.id.current_month_tv).text =
            selectedStartCalendar.year.toString() + "年" + selectedStartCalendar.month + "月"


    }

    /**
     * Concatenates the first three hyphen-separated parts, so "12-34-56" becomes "123456". Input
     * with fewer than two hyphens throws IndexOutOfBoundsException, and any parts after the third
     * are dropped.
     */
    private fun spiltDate(date: String): String {
        val parts = date.split("-")

        val part1 = parts[0]
        val part2 = parts[1]
        val part3 = parts[2]

        return part1 + part2 + part3
    }
}
