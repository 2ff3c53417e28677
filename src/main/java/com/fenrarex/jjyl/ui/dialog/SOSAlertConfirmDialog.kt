/*
 * Shows an SOS confirmation dialog with a blinking alert background and icon. Its two buttons
 * either just close the dialog or report a confirmation to the caller and then close. An infinite
 * animator starts in initData and is cancelled in onDestroyView, so the blinking lasts only as
 * long as the view.
 */
package com.fenrarex.jjyl.ui.dialog

import android.animation.ValueAnimator
import android.view.Gravity
import android.widget.ImageView
import com.noober.background.view.BLImageView
import com.noober.background.view.BLTextView
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.util.DisplayUtil

/**
 * sos警报确认弹窗
 */
class SOSAlertConfirmDialog : BaseDialogFragment() {

    private val valueAnimator = ValueAnimator.ofFloat(0f, 0.5f)

    override fun layoutId() = R.layout.fragment_dialog_sos_alert_confirm

    override fun initView() {
        requireView().findViewById<BLTextView>(R.id.btn_one).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<BLTextView>(R.id.btn_two).setOnClickListener {
            // Sends code 2 with a null payload to the caller, if one is set, before the dialog is
            // dismissed.
            customCallback?.callback(2,null)
            dismiss()
        }
    }

    override fun initData() {
        valueAnimator.duration = 500
        valueAnimator.repeatMode = ValueAnimator.RESTART
        valueAnimator.repeatCount = ValueAnimator.INFINITE
        valueAnimator.addUpdateListener {
            val value = it.animatedValue as Float
            // Both alphas fall from 1 to 0.5 over each 500 ms cycle, then jump back to 1 when the
            // cycle restarts. Both views are looked up again on every frame.
            requireView().findViewById<BLImageView>(R.id.wink_bg).alpha = 1 - value
            requireView().findViewById<ImageView>(R.id.wink_alert_icon).alpha = 1 - value
        }
        valueAnimator.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This stops the update listener, which calls requireView, from running after the view is
        // gone, when requireView would throw.
        valueAnimator.cancel()
    }

    override fun getWidth(): Int {
        return (DisplayUtil.getScreenWidth(requireContext()) * 0.7).toInt()
    }

    override fun isCancelable(): Boolean {
        return true
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    companion object {
        fun newInstance(): SOSAlertConfirmDialog = SOSAlertConfirmDialog()
    }
}
