/*
 * A centered, cancelable dialog fragment whose only control, the sure button, closes it. Its width
 * is 80 percent of the screen width reported by DisplayUtil.
 */
package com.fenrarex.jjyl.ui.mine

import android.view.Gravity
import com.torsavik.comment.ext.view.clickNoRepeat
import com.noober.background.view.BLTextView
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.ui.dialog.BaseDialogFragment
import com.fenrarex.jjyl.util.DisplayUtil

class PhoneNotificationNotSupportDialog : BaseDialogFragment() {
    companion object{
        fun newInstance(): PhoneNotificationNotSupportDialog{
            return PhoneNotificationNotSupportDialog()
        }
    }
    override fun layoutId(): Int {
        return R.layout.fragment_dialog_phone_notifi_not_support
    }

    override fun getWidth(): Int {
        // On a 1080-pixel-wide screen this gives 864, and toInt drops any fraction.
        return (DisplayUtil.getScreenWidth(requireContext())*0.8).toInt()
    }

    override fun initView() {
        // requireView throws if no view exists yet, so initView must run after the layout is
        // inflated.
        val btn = requireView().findViewById<BLTextView>(R.id.sure_btn)
        btn.clickNoRepeat{
            dismiss()
        }
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    override fun initData() {

    }

    override fun isCancelable(): Boolean {
        return true
    }
}
