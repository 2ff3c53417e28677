/*
 * Two-wheel time picker. Hour and minute entries come from DateUtils, and 确定 joins the two
 * selected labels with a colon. Cancelling reports nothing.
 */
package com.fenrarex.jjyl.ui.dialog

import android.os.Bundle
import android.view.Gravity
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.util.DateUtils
import kotlinx.android.synthetic.main.dialog_time_picker_layout.*

/**
 * 时间选择弹窗: 确定 reports 0 with the picked time as "HH:mm".
 */
class TimePickerDialogFragment : BaseDialogFragment() {

    override fun layoutId() = R.layout.dialog_time_picker_layout

    override fun initView() {
        title_tv.text = requireArguments().getString("title")
        wv_hour.entries = DateUtils.getHourList()
        wv_minute.entries = DateUtils.getMinuterList()
        cancel_btn.setOnClickListener { dismiss() }
        sure_btn.setOnClickListener {
            dismiss()
            // The result is built from the wheel labels exactly as DateUtils produces them. For
            // example, labels "08" and "30" give "08:30". Nothing is parsed or checked here.
            customCallback?.callback(0, "${wv_hour.getItem(wv_hour.currentIndex)}:${wv_minute.getItem(wv_minute.currentIndex)}")
        }
    }

    override fun initData() {
    }

    override fun getGravity() = Gravity.BOTTOM

    override fun isCancelable() = true

    companion object {
        fun newInstance(title: String) = TimePickerDialogFragment().apply {
            arguments = Bundle().apply { putString("title", title) }
        }
    }
}
