/*
 * A generic wheel picker. The title and string items come in through the arguments Bundle, and 确定
 * returns the item at the wheel's current index. Cancelling reports nothing.
 */
package com.fenrarex.jjyl.ui.dialog

import android.os.Bundle
import android.view.Gravity
import com.fenrarex.jjyl.R
import kotlinx.android.synthetic.main.fragment_dialog_select_relation.*

/**
 * 睡眠床垫预警值选择弹窗: 确定 reports 0 with the picked item.
 */
class SleepMattressSettingPickerDialogFragment : BaseDialogFragment() {

    override fun layoutId() = R.layout.fragment_dialog_select_relation

    override fun initView() {
        // The !! means the fragment must be built through newInstance. A missing list throws while
        // the view is set up.
        val items = requireArguments().getStringArrayList("items")!!
        title_tv.text = requireArguments().getString("title")
        relation_wheel.entries = items
        cancel_btn.setOnClickListener { dismiss() }
        sure_btn.setOnClickListener {
            dismiss()
            // getOrNull yields null instead of throwing when the list is empty or the index is out
            // of range, so the callback can receive null.
            customCallback?.callback(0, items.getOrNull(relation_wheel.currentIndex))
        }
    }

    override fun initData() {
    }

    override fun getGravity() = Gravity.BOTTOM

    override fun isCancelable() = true

    companion object {
        fun newInstance(title: String, items: ArrayList<String>) = SleepMattressSettingPickerDialogFragment().apply {
            arguments = Bundle().apply {
                putString("title", title)
                putStringArrayList("items", items)
            }
        }
    }
}
