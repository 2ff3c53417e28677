/*
 * A generic two-button confirm dialog driven entirely by its arguments Bundle. newInstance writes
 * the title, content, two button labels and a mustConfirm flag, and initView reads them back under
 * the same keys. A subclass can skip newInstance and fill the Bundle itself, as long as it uses
 * these exact keys.
 */
package com.fenrarex.jjyl.ui.dialog

import android.os.Bundle
import android.view.Gravity
import com.torsavik.comment.ext.view.clickNoRepeat
import com.torsavik.comment.ext.view.gone
import com.fenrarex.jjyl.R
import kotlinx.android.synthetic.main.dialog_confirm_layout.*

/**
 * 确认弹窗: the first button reports 1, the second 2; a blank button text leaves that button out.
 */
open class ConfirmDialog : BaseDialogFragment() {

    override fun layoutId() = R.layout.dialog_confirm_layout

    override fun getWidth() = (resources.displayMetrics.widthPixels * 0.8).toInt()

    override fun getGravity() = Gravity.CENTER

    /** mustConfirm: only a button closes it. */
    override fun isCancelable() = !requireArguments().getBoolean("mustConfirm")

    override fun initView() {
        title_tv.text = requireArguments().getString("title")
        content_tv.text = requireArguments().getString("content")
        // Index 0 is button1 and reports 1, and index 1 is button2 and reports 2. With the default
        // labels that gives 确定 → 1 and 取消 → 2.
        arrayOf(btn_one, btn_two).forEachIndexed { i, btn ->
            btn.text = requireArguments().getString("button${i + 1}")
            // A missing key gives null, which shows as empty text and so also hides the button.
            if (btn.text.isBlank()) btn.gone()
            btn.clickNoRepeat {
                // Every button closes the dialog after reporting, so the caller never has to
                // dismiss it.
                customCallback?.callback(i + 1, null)
                dismiss()
            }
        }
    }

    override fun initData() {
    }

    companion object {
        /**
         * The defaults give 确定/取消 and a dismissible dialog. Passing an empty string as either
         * label hides that button.
         */
        fun newInstance(
            title: String,
            content: String,
            confirmText: String = "确定",
            cancelText: String = "取消",
            mustConfirm: Boolean = false
        ): ConfirmDialog = ConfirmDialog().apply {
            arguments = Bundle().apply {
                putString("title", title)
                putString("content", content)
                putString("button1", confirmText)
                putString("button2", cancelText)
                putBoolean("mustConfirm", mustConfirm)
            }
        }
    }
}
