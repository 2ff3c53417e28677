/*
 * Reuses the generic input layout to ask for a reminder phone number. The field is switched to the
 * phone input type. 确定 returns the trimmed number only if isPhone accepts it, and cancelling
 * reports nothing.
 */
package com.fenrarex.jjyl.ui.dialog

import android.text.InputType
import android.view.Gravity
import com.torsavik.comment.ext.util.isPhone
import com.torsavik.comment.ext.view.clickNoRepeat
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.util.toastyWarning
import kotlinx.android.synthetic.main.dialog_input_layout.*

/**
 * 手环提示电话输入弹窗: 确定 reports 1 with the phone number.
 */
class JiAiInputPhoneDialog : BaseDialogFragment() {

    override fun layoutId() = R.layout.dialog_input_layout

    override fun getWidth() = (resources.displayMetrics.widthPixels * 0.8).toInt()

    override fun getGravity() = Gravity.CENTER

    override fun isCancelable() = true

    override fun initView() {
        title_tv.text = "设置提示电话"
        input_et.hint = "请输入手机号码"
        input_et.inputType = InputType.TYPE_CLASS_PHONE
        btn_one.clickNoRepeat { dismiss() }
        btn_two.clickNoRepeat {
            val phone = input_et.text.toString().trim()
            // On rejection the dialog stays open with the typed text kept, so the user can correct
            // it.
            if (!phone.isPhone()) {
                requireContext().toastyWarning("请输入正确的手机号")
                return@clickNoRepeat
            }
            customCallback?.callback(1, phone)
            dismiss()
        }
    }

    override fun initData() {
    }

    companion object {
        fun newInstance() = JiAiInputPhoneDialog()
    }
}
