/*
 * A bottom sheet with two source options and a cancel button. Tapping an option reports its array
 * index as both the type and the data, then closes the sheet.
 */
package com.fenrarex.jjyl.ui.dialog

import android.view.Gravity
import com.torsavik.comment.ext.view.clickNoRepeat
import com.fenrarex.jjyl.R
import kotlinx.android.synthetic.main.dialog_select_location_source_layout.*

/**
 * 选择定位来源弹窗: reports the source as code and data, 0 手机, 1 4G智能手环.
 */
class SelectLocationSourceDialog : BaseDialogFragment() {

    override fun layoutId() = R.layout.dialog_select_location_source_layout

    override fun initView() {
        // The order of this array fixes the codes: phone_tv is 0 and bracelet_tv is 1. Reordering
        // it changes what callers receive.
        arrayOf(phone_tv, bracelet_tv).forEachIndexed { source, view ->
            view.clickNoRepeat {
                customCallback?.callback(source, source)
                dismiss()
            }
        }
        cancel_btn.clickNoRepeat { dismiss() }
    }

    override fun initData() {
    }

    override fun getGravity() = Gravity.BOTTOM

    override fun isCancelable() = true

    companion object {
        fun newInstance() = SelectLocationSourceDialog()
    }
}
