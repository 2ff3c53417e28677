/*
 * Centered dialog that asks for a cancellation reason. Confirm passes the typed text, which may be
 * empty, to customCallback with code 0 and then dismisses. Cancel only dismisses.
 */
package com.fenrarex.jjyl.ui.dialog

import android.view.Gravity
import com.torsavik.comment.ext.view.clickNoRepeat
import com.noober.background.view.BLEditText
import com.noober.background.view.BLTextView
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.util.DisplayUtil

class HomeServiceInputCancelReasonDialog : BaseDialogFragment() {
    companion object {
        fun newInstance(
        ) = HomeServiceInputCancelReasonDialog()
    }

    override fun getWidth(): Int {
        // Uses 80% of the screen width, for example 1080 px gives 864 px, truncated by toInt.
        return (DisplayUtil.getScreenWidth(requireContext()) * 0.8).toInt()
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }


    override fun layoutId(): Int = R.layout.fragment_dialog_home_service_input_cancel_reason

    override fun initData() {

    }

    override fun initView() {
        requireView().findViewById<BLTextView>(R.id.cancel_btn).clickNoRepeat {
            dismiss()
        }
        requireView().findViewById<BLTextView>(R.id.sure_btn).clickNoRepeat {
            // The text is sent without trimming or validation, so a blank reason reaches the
            // caller unchanged.
            customCallback?.callback(0, requireView().findViewById<BLEditText>(R.id.reason_et).text.toString())
            dismiss()
        }
    }
}
