/*
 * Shows a month calendar that marks the user's check-in days and lets the user check in for today.
 * Every request is a JSON body built from a parameter map, always carrying the userId read from
 * shared preferences. Both the clock-in result and the day-list result come back through ViewModel
 * LiveData. initData loads the current month at start-up, and each calendar selection reloads the
 * selected month. A successful clock-in reloads the days and disables the button.
 */
package com.fenrarex.jjyl.ui.health.clockin

import android.content.Intent
import android.os.Bundle
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.util.toJson
import com.torsavik.comment.ext.util.toast
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.bellatix.activitymessenger.putExtras
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.util.DateUtils
import com.fenrarex.jjyl.viewmodel.ClockInViewModel
import kotlinx.android.synthetic.main.activity_health_check_in.*
import okhttp3.MediaType
import okhttp3.RequestBody

class HealthCheckInActivity : BaseActivity<ClockInViewModel>(), CalendarView.OnCalendarSelectListener {
    /**
     * Marked days, keyed by the Calendar's toString(). The map is never cleared, so each load adds
     * to the marks from earlier months, and a repeated day overwrites its own entry.
     */
    val mClickInTime: HashMap<String, Calendar> = HashMap()


    private val mClickInParam: HashMap<String, Any?> = HashMap()
    private val mClickInDaysParam: HashMap<String, Any> = HashMap()


    override fun onCalendarOutOfRange(calendar: Calendar) {

    }

    /**
     * Every selection, clicked or not, refetches the check-in days for the selected calendar's
     * year and month. Only clicks lead on to the share page or the toast.
     */
    override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
        mClickInDaysParam.apply {
            clear()
            put("userId",
                getSpValue("NotSaveSpKey", "userId", ""))
            put("month", calendar.month)
            put("year", calendar.year)
        }
        mViewModel.clockDayList(
            RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),
                mClickInDaysParam.toJson()
            )
        )


        // days carrying the check-in scheme open the share page
        if (isClick && calendar.scheme == "签") {
            // The share page receives the picked date as separate year, month and day extras.
            startActivity(Intent(this, ClockInShareActivity::class.java).putExtras(

                "year" to calendar.year,
                "month" to calendar.month,
                "day" to calendar.day
            )

            )


        } else if (isClick) {
            toast("当天没有签到")
        }

    }


    override fun layoutId(): Int = R.layout.activity_health_check_in

    override fun initView(savedInstanceState: Bundle?) {

    }


    override fun onViewClick() {
        // The selection listener is registered here, so onCalendarSelect only fires after
        // onViewClick runs.
        calendarView.setOnCalendarSelectListener(this)
        setOnclickNoRepeat(clock_in, back) {
            when (it.id) {
                R.id.back -> KtxActivityManger.finishCurrentActivity()
                R.id.clock_in -> {
                    // The map is cleared first so only userId is sent.
                    mClickInParam.clear()
                    mClickInParam["userId"] =
                        getSpValue("NotSaveSpKey", "userId", "")
                    mViewModel.clockIn(
                        RequestBody.create(
                            MediaType.parse("application/json;charset=UTF-8"),
                            mClickInParam.toJson()
                        )
                    )
                }

            }
        }
    }

    override fun initData() {
        mClickInDaysParam.apply {
            clear()
            put("userId",
                getSpValue("NotSaveSpKey", "userId", ""))
            // The "MM" pattern gives a zero-padded month, so "03" is sent for March.
            put("month",
                DateUtils.getCurrentDate("MM"))
            put("year",
                DateUtils.getCurrentDate("yyyy"))
        }
        mViewModel.clockDayList(
            RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),
                mClickInDaysParam.toJson()
            )
        )
    }

    override fun createObserver() {
        mViewModel.mClockInModule.observe(this) { resultState ->
            parseState(resultState, {
                toast(it)

                // Reloading after success fetches the new day so it gets marked on the calendar.
                initData()
                clock_in.isEnabled = false
                clock_in.text = "已打卡"
            }, {
                toast(it.errorMsg)
            })
        }

        mViewModel.mClockInDaysModule.observe(this) { resultState ->
            parseState(resultState, {
                it.days.forEach {
                    // The scheme Calendar is built twice: once for the key and once for the value.
                    mClickInTime[DateUtils.getSchemeCalendar(it).toString()] = DateUtils.getSchemeCalendar(it)
                }
                calendarView.setSchemeDate(mClickInTime)
                // A true state means the user has already checked in, so the button is locked to
                // block a second clock-in.
                if (it.state) {
                    clock_in.isEnabled = false
                    clock_in.text = "已打卡"
                }
            }, {
                toast(it.errorMsg)
            })
        }
    }
}
