/*
 * Collects current weight, target weight and height from three fields and returns them as one
 * string. The values are only trimmed, not parsed, so any non-empty text passes.
 */
package com.fenrarex.jjyl.ui.dialog

import android.view.Gravity
import com.torsavik.comment.ext.view.clickNoRepeat
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.util.toastyWarning
import kotlinx.android.synthetic.main.dialog_input_weight_information_layout.*

/**
 * 首次录入身高体重弹窗: 确定 reports 2 with "weight;targetWeight;height".
 */
class InputWeightInformationDialog : BaseDialogFragment() {

    override fun layoutId() = R.layout.dialog_input_weight_information_layout

    override fun getWidth() = (resources.displayMetrics.widthPixels * 0.8).toInt()

    override fun getGravity() = Gravity.CENTER

    override fun isCancelable() = true

    override fun initView() {
        title_tv.text = "完善身高体重信息"
        btn_one.clickNoRepeat { dismiss() }
        btn_two.clickNoRepeat {
            val values = arrayOf(weight_et, target_weight_et, height_et).map { it.text.toString().trim() }
            // The first empty field, in weight, target, height order, picks the warning at the
            // same index. For example, weight filled and target empty gives index 1 and "请输入目标体重".
            val blank = values.indexOfFirst { it.isEmpty() }
            if (blank >= 0) {
                requireContext().toastyWarning(arrayOf("请输入当前体重", "请输入目标体重", "请输入身高")[blank])
                return@clickNoRepeat
            }
            // Example: 65, 60 and 170 are sent as "65;60;170".
            customCallback?.callback(2, values.joinToString(";"))
            dismiss()
        }
    }

    override fun initData() {
    }

    companion object {
        fun newInstance() = InputWeightInformationDialog()
    }
}
