/*
 * Shows a centred dialog that the user cannot cancel, 70% of the screen wide. Both of its buttons
 * only dismiss it, it takes no arguments and initData loads nothing.
 */
package com.fenrarex.jjyl.ui.dialog

import android.view.Gravity
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.util.DisplayUtil
import kotlinx.android.synthetic.main.fragment_dialog_emergency_info_upload.*

class EmergencyInfoUploadDialog : BaseDialogFragment() {

    override fun getGravity() = Gravity.CENTER

    override fun isCancelable() = false

    override fun layoutId(): Int {
        return R.layout.fragment_dialog_emergency_info_upload
    }

    // The width is truncated to whole pixels, so a 1080 px screen gives 756 px.
    override fun getWidth(): Int = (DisplayUtil.getScreenWidth(requireContext()) * 0.7).toInt()

    override fun initView() {
        cancel_btn.setOnClickListener { dismiss() }
        confirm_btn.setOnClickListener {
            dismiss()
        }
    }

    override fun initData() {

    }

    companion object {
        fun newInstance(): EmergencyInfoUploadDialog {
            return EmergencyInfoUploadDialog()
        }
    }
}
