/*
 * A bottom-anchored, cancelable dialog offering two map choices. Tapping gd_map reports 0 and
 * tapping tencent_map reports 1 through customCallback, each with a null second argument, and then
 * the dialog dismisses. Cancel only dismisses and reports nothing.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.view.Gravity
import android.widget.TextView
import com.torsavik.comment.ext.view.clickNoRepeat
import com.noober.background.view.BLTextView
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.ui.dialog.BaseDialogFragment
import com.fenrarex.jjyl.util.DisplayUtil

/**
 * 描述　: 选择地图Dialog
 */

class SelectMapDialog : BaseDialogFragment() {
    override fun layoutId(): Int = R.layout.fragment_dialog_select_map

    override fun initView() {
        requireView().findViewById<TextView>(R.id.gd_map).clickNoRepeat {
            // With no callback set, the ?. skips the call and the dialog still closes.
            customCallback?.callback(0,null)

            dismiss()
        }

        requireView().findViewById<TextView>(R.id.tencent_map).clickNoRepeat {
            customCallback?.callback(1,null)

            dismiss()
        }

        requireView().findViewById<BLTextView>(R.id.cancel_btn).clickNoRepeat {
            dismiss()
        }
    }

    override fun initData() {

    }

    override fun getGravity(): Int = Gravity.BOTTOM
    /**
     * With a 1080 px screen, (1080 * 0.8).toInt() gives 864. toInt truncates any fraction.
     */
    override fun getWidth(): Int = (DisplayUtil.getScreenWidth(requireContext()) * 0.8).toInt()
    override fun isCancelable(): Boolean = true

    companion object {
        fun newInstance(): SelectMapDialog {
            return SelectMapDialog()
        }
    }
}
