/*
 * Collects a health-check reservation. initData prefills name, phone and ID card from the user's
 * stored profile, and a date dialog sets rezTime. The reserve button validates the fields before
 * calling reserveHealthCheck. On success the screen toasts, opens the reservation history, posts
 * "health_check_reserve_success" and closes itself. Failures of either request become error
 * toasts.
 */
package com.fenrarex.jjyl.ui.medical

import android.content.Intent
import android.os.Bundle
import com.haibin.calendarview.Calendar
import com.torsavik.comment.ext.lifecycle.KtxActivityManger
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.isCardId
import com.torsavik.comment.ext.util.isPhone
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.bellatix.activitymessenger.putExtras
import com.jeremyliao.liveeventbus.LiveEventBus
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.base.BaseActivity
import com.fenrarex.jjyl.ui.dialog.DatePickerForHealthCheckReserveDialog
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.util.toastyWarning
import com.fenrarex.jjyl.viewmodel.MedicalCareViewModel
import kotlinx.android.synthetic.main.activity_health_check_reserve.*

/*
*    类名：体检预约页面
*/
class HealthCheckReserveActivity : BaseActivity<MedicalCareViewModel>() {
    // "yyyy-MM-dd" picked in DatePickerForHealthCheckReserveDialog, empty until then.
    private var rezTime = ""

    override fun layoutId() = R.layout.activity_health_check_reserve

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        // The prefill arrives through mUserInfo and overwrites whatever the fields held; the user
        // can still edit them afterwards.
        mViewModel.getByUserId(getSpValue("NotSaveSpKey", "userId", ""))
    }

    override fun onViewClick() {
        setOnclickNoRepeat(back, reserve_history, reserve_date_tv, reserve_btn) {
            when (it.id) {
                R.id.back -> KtxActivityManger.finishCurrentActivity()
                R.id.reserve_history -> startActivity(Intent(this, HealthCheckReserveHistoryActivity::class.java).putExtras())
                // A new dialog instance is built on every tap; its callback receives the picked
                // day as a Calendar.
                R.id.reserve_date_tv -> DatePickerForHealthCheckReserveDialog.newInstance()
                    .setCustomCallback { _, data ->
                        val day = data as Calendar
                        // Month and day are zero-padded to two digits, e.g. month 3 and day 7
                        // become "03" and "07"; the label shows the same text that is sent.
                        rezTime = String.format("%d-%02d-%02d", day.year, day.month, day.day)
                        reserve_date_tv.text = rezTime
                    }.show(supportFragmentManager, "DatePickerForHealthCheckReserveDialog")
                // Checks run top to bottom and only the first failure is shown: name, then phone
                // format, then ID card format, then date.
                R.id.reserve_btn -> when {
                    name_et.text.isNullOrBlank() -> toastyWarning("请输入姓名")
                    !phone_et.text.toString().isPhone() -> toastyWarning("请输入正确的手机号")
                    !id_card_et.text.toString().isCardId() -> toastyWarning("请输入正确的身份证号")
                    // The text fields are read again at send time, so any edits made after the
                    // prefill are what gets submitted.
                    rezTime.isEmpty() -> toastyWarning("请选择预约日期")
                    else -> mViewModel.reserveHealthCheck(
                        getSpValue("NotSaveSpKey", "userId", ""),
                        id_card_et.text.toString(),
                        name_et.text.toString(),
                        phone_et.text.toString(),
                        rezTime,
                        1
                    )
                }
            }
        }
    }

    override fun createObserver() {
        mViewModel.mUserInfo.observe(this) {
            parseState(it, { info ->
                name_et.setText(info.userName)
                phone_et.setText(info.phone)
                id_card_et.setText(info.cardId)
            }, { e -> toastyError(e.errorMsg) })
        }
        mViewModel.mReserveHealthCheck.observe(this) {
            parseState(it, { msg ->
                toastySuccess(msg)
                // History is opened before this screen finishes, so the user lands on the history
                // list.
                startActivity(Intent(this, HealthCheckReserveHistoryActivity::class.java).putExtras())
                // Listeners of "health_check_reserve_success" are told before this activity
                // closes.
                LiveEventBus.get("health_check_reserve_success", Boolean::class.java).post(true)
                KtxActivityManger.finishCurrentActivity()
            }, { e -> toastyError(e.errorMsg) })
        }
    }
}
