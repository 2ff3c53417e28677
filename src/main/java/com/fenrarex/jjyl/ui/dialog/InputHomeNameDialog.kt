/*
 * Single-field dialog for renaming a family. The current name arrives in the "name" argument and
 * prefills the input. 确定 returns the trimmed text only when it is non-empty, and cancelling
 * reports nothing.
 */
package com.fenrarex.jjyl.ui.dialog

import android.os.Bundle
import android.view.Gravity
import com.torsavik.comment.ext.view.clickNoRepeat
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.util.toastyWarning
import kotlinx.android.synthetic.main.dialog_input_layout.*

/**
 * 修改家庭名称弹窗: 确定 reports 2 with the new name.
 */
class InputHomeNameDialog : BaseDialogFragment() {

    override fun layoutId() = R.layout.dialog_input_layout

    override fun getWidth() = (resources.displayMetrics.widthPixels * 0.8).toInt()

    override fun getGravity() = Gravity.CENTER

    override fun isCancelable() = true

    override fun initView() {
        title_tv.text = "修改家庭名称"
        input_et.hint = "请输入家庭名称"
        // A missing "name" argument leaves the field empty.
        input_et.setText(requireArguments().getString("name"))
        btn_one.clickNoRepeat { dismiss() }
        btn_two.clickNoRepeat {
            // The text is trimmed first, so input of only spaces counts as empty. It is rejected
            // with a warning and the dialog stays open.
            val name = input_et.text.toString().trim()
            if (name.isEmpty()) {
                requireContext().toastyWarning("请输入家庭名称")
                return@clickNoRepeat
            }
            customCallback?.callback(2, name)
            dismiss()
        }
    }

    override fun initData() {
    }

    companion object {
        fun newInstance(name: String) = InputHomeNameDialog().apply {
            arguments = Bundle().apply { putString("name", name) }
        }
    }
}
