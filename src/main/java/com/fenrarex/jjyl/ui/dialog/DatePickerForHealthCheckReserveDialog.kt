/*
 * Shows a bottom-aligned month calendar for choosing a health-check reservation day, limited to
 * the span from tomorrow to 90 days ahead. Each time a month comes into view, its per-day limits
 * are requested from MedicalCareViewModel unless already cached. The observer merges the results
 * into gainedData and re-marks every loaded day on the calendar. Days whose first mark has type 1
 * are blocked by the intercept listener, and tapping a blocked day shows a warning. Confirming
 * passes the selected day to customCallback with code 0 and closes the dialog, except when that
 * day is marked with type 1.
 */
package com.fenrarex.jjyl.ui.dialog

import android.view.Gravity
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.medicalcare.HeathCheckReserveTimeLimitedEntity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastyWarning
import com.fenrarex.jjyl.viewmodel.MedicalCareViewModel
import com.fenrarex.jjyl.weight.MyMonthView
import kotlinx.android.synthetic.main.fragment_dialog_date_picker_for_health_check_reserve.view.*

class DatePickerForHealthCheckReserveDialog :
    BaseVMDialogFragment<MedicalCareViewModel>() {

    companion object {
        fun newInstance() = DatePickerForHealthCheckReserveDialog()
    }

    // First selectable day, filled in initData with tomorrow's year, one-based month and day; the
    // intercept-click handler compares tapped days against it.
    private val startCalendar by lazy { Calendar() }

    // Last selectable day, set in initData to 90 days from now.
    private val endCalendar by lazy { Calendar() }

    // Loaded month data, keyed by the first entry's time of each requested month
    val gainedData = linkedMapOf<String, List<HeathCheckReserveTimeLimitedEntity>>()
    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun isCancelable(): Boolean {
        return true
    }

    override fun layoutId(): Int {
        return R.layout.fragment_dialog_date_picker_for_health_check_reserve
    }

    override fun initView() {
        view?.apply {
            cancel_btn.setOnClickListener { dismiss() }

            pre_month_btn.setOnClickListener {
                calendarView.scrollToPre(true)
            }

            next_month_btn.setOnClickListener {
                calendarView.scrollToNext(true)
            }

            // A day with no mark is accepted as is. A marked day is accepted only when its first
            // mark's type is not 1; otherwise an error toast shows the mark's message and the
            // dialog stays open.
            sure_btn.setOnClickListener {
                val hasScheme = calendarView.selectedCalendar.schemes.isNotEmpty()
                if (hasScheme) {
                    val data =
                        calendarView.selectedCalendar.schemes[0].obj as HeathCheckReserveTimeLimitedEntity
                    val disabled = data.type == 1
                    if (disabled)
                        requireContext().toastyError("该天不可选：${data.message}")
                    if (!disabled) {
                        customCallback?.callback(0, calendarView.selectedCalendar)
                        dismiss()
                    }
                }

                if (!hasScheme) {
                    customCallback?.callback(0, calendarView.selectedCalendar)
                    dismiss()
                }
            }

            calendarView.setMonthView(MyMonthView::class.java)

            calendarView.setOnCalendarInterceptListener(object :
                CalendarView.OnCalendarInterceptListener {
                override fun onCalendarInterceptClick(calendar: Calendar?, isClick: Boolean) {

                    if (isClick) {
                        var message = ""
                        // The message starts as the first mark's message. It is replaced by the
                        // range text when the day lies in the start month before the start day, or
                        // in the end month after the end day. Out-of-range days in other months
                        // keep the mark message or stay blank.
                        calendar?.apply {
                            if (!schemes.isNullOrEmpty()) {
                                val data = schemes[0]
                                    .obj as HeathCheckReserveTimeLimitedEntity
                                message = "${data.message}"

                            }
                            if (isSameMonth(startCalendar) && this.day < startCalendar.day) {
                                message = "超出时间选择范围"
                            }
                            if (isSameMonth(endCalendar) && this.day > endCalendar.day) {
                                message = "超出时间选择范围"
                            }
                        }
                        requireContext().toastyWarning(
                            "该天不可选:${message}"
                        )
                    }
                }

                // A day is blocked when its first scheme is of type 1
                override fun onCalendarIntercept(calendar: Calendar?): Boolean {
                    // Elvis binds tighter than &&, so this reads as (schemes non-empty, else
                    // false) && first type == 1. Because && short-circuits, the cast only runs
                    // when a scheme exists.
                    return calendar?.schemes?.isNotEmpty() ?: false
                            && (calendar?.schemes?.get(0)
                        ?.obj as HeathCheckReserveTimeLimitedEntity).type == 1
                }

            })
            calendarView.setOnCalendarSelectListener(object :
                CalendarView.OnCalendarSelectListener {
                override fun onCalendarOutOfRange(calendar: Calendar?) {

                }

                override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
                    if (calendar != null && isClick) {
                        calendar.toString()
                    }
                }

            })
        }
    }

    override fun initData() {

        // java.util.Calendar rolls over month and year, so tomorrow from the last day of a month
        // becomes the 1st of the next month. Its MONTH field is zero-based, hence the +1 below for
        // the library's one-based month.
        val minCalendar = java.util.Calendar.getInstance().apply {
            add(java.util.Calendar.DAY_OF_MONTH, 1)
        }
        startCalendar.apply {
            year = minCalendar.get(java.util.Calendar.YEAR)
            month = minCalendar.get(java.util.Calendar.MONTH) + 1
            day = minCalendar.get(java.util.Calendar.DAY_OF_MONTH)
        }

        val maxCalendar = java.util.Calendar.getInstance().apply {
            add(java.util.Calendar.DAY_OF_MONTH, 90)
        }
        endCalendar.apply {
            year = maxCalendar.get(java.util.Calendar.YEAR)
            month = maxCalendar.get(java.util.Calendar.MONTH) + 1
            day = maxCalendar.get(java.util.Calendar.DAY_OF_MONTH)
        }
        view?.apply {
            // Restricts selection and scrolling to the span from the start day to the end day.
            calendarView.setRange(
                startCalendar.year,
                startCalendar.month,
                startCalendar.day,
                endCalendar.year,
                endCalendar.month,
                endCalendar.day
            )
        }
        view?.apply {
            calendarView.scrollToCalendar(
                startCalendar.year,
                startCalendar.month,
                startCalendar.day,
            )
        }

        view?.apply {
            // Every month switch updates the title and asks for that month's data; the starting
            // month is handled explicitly further down.
            calendarView.setOnMonthChangeListener(object : CalendarView.OnMonthChangeListener {
                override fun onMonthChange(year: Int, month: Int) {
                    current_month_tv.text = "$year" + "年" + "$month" + "月"
                    requestTimeDate(year, month)
                }
            })
        }


        view?.apply {
            current_month_tv.text = "${startCalendar.year}" + "年" + "${startCalendar.month}" + "月"
        }




        // Loads the starting month's data.
        requestTimeDate(startCalendar.year, startCalendar.month)

        mViewModel.mReservedPeopleByMonth.observe(this) {
            parseState(it, {
                val calendarMap = linkedMapOf<String, Calendar>()
                // An empty result stores nothing, so that month is requested again the next time
                // it is shown.
                if (it.isNotEmpty()) {
                    gainedData[it[0].time] = it
                    // Rebuilds the mark map from every cached month, not just the latest, so the
                    // calendar receives marks for all months loaded so far.
                    gainedData.keys.forEach {
                        gainedData[it]?.forEach {
                            // Keys use the digits-only form from spiltDate; a later entry for the
                            // same day overwrites an earlier one.
                            calendarMap[spiltDate(it.time)] = getSchemeCalendar(it)
                        }
                    }
                    view?.apply {
                        calendarView.setSchemeDate(calendarMap)
                    }
                }
            }, {
                // Failures only show the error message; gainedData and the marks stay as they
                // were.
                requireContext().toastyError(it.errorMsg)
            })
        }


    }


    private fun requestTimeDate(year: Int, month: Int) {
        // Builds the first-of-month key with a zero-padded month; for example, month 3 gives
        // "-03-01" and month 11 gives "-11-01". The request is skipped only when gainedData
        // already holds this exact string, which happens when a loaded month's first entry has
        // this time value.
        val date = "${year}" + "-" + (if (month < 10) "0${month}" else "$month") + "-01"
        when {
            gainedData.containsKey(date) -> {

            }
            !gainedData.containsKey(date) -> {
                mViewModel.getReservedPeopleByMonth(date)
            }
        }
    }

    // Wraps one entry in a single scheme on an otherwise empty library Calendar. The day it marks
    // comes from the map key. The intercept and confirm logic read the entry back through
    // schemes[0].obj.
    fun getSchemeCalendar(data: HeathCheckReserveTimeLimitedEntity): Calendar {
        val calendar = Calendar()
        val schemeList = arrayListOf<Calendar.Scheme>()
        val scheme = Calendar.Scheme().apply {
            obj = data
        }
        schemeList.add(scheme)
        calendar.schemes = schemeList
        return calendar
    }

    /**
     * 2021-12-12  =>  20211212
     */
    fun spiltDate(pattern: String): String {
        // Only the first three dash-separated parts are joined; input with fewer than three parts
        // throws IndexOutOfBoundsException.
        val splitStr = pattern.split("-")
        return splitStr[0] + splitStr[1] + splitStr[2]
    }
}
