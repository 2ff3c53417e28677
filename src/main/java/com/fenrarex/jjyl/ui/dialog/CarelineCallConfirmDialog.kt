/*
 * Shows a centered confirmation dialog with the phone number from newInstance and a staff picture
 * loaded through Glide. btn_one reports 1 and btn_two reports 2 through customCallback, and both
 * then dismiss. The width is 80% of the screen.
 */
package com.fenrarex.jjyl.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.noober.background.view.BLTextView
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.util.DisplayUtil

class CarelineCallConfirmDialog : BaseDialogFragment() {


    override fun layoutId(): Int {
        return R.layout.fragment_dialog_careline_call_confirm
    }

    override fun initView() {
        // getString gives null when "phone" is absent, which leaves the TextView empty.
        requireView().findViewById<TextView>(R.id.phone_tv).text = requireArguments().getString("phone")
        Glide.with(requireContext())
            .load(R.mipmap.careline_staff_icon)
            .into(requireView().findViewById<ImageView>(R.id.staff_iv))
        requireView().findViewById<BLTextView>(R.id.btn_one).setOnClickListener {
            // If customCallback is null, the button only dismisses.
            customCallback?.callback(1,null)
            dismiss()
        }
        requireView().findViewById<BLTextView>(R.id.btn_two).setOnClickListener {
            customCallback?.callback(2,null)
            dismiss()
        }
    }

    override fun initData() {
    }

    override fun getWidth(): Int {
        // For example, a 1080 px wide screen gives 1080 × 0.8 = 864 px, truncated by toInt.
        return (DisplayUtil.getScreenWidth(requireContext()) * 0.8).toInt()
    }

    override fun isCancelable(): Boolean {
        // Declares the dialog non-cancelable; the two buttons are the dismiss paths this class
        // sets up.
        return false
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    companion object {
        fun newInstance(phone:String): CarelineCallConfirmDialog =
            CarelineCallConfirmDialog().apply {
                arguments = Bundle().apply {
                    putString("phone",phone)
                }
            }
    }
}
