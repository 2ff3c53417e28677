/*
 * Shows a bottom-anchored, cancelable wheel picker with two settlement options, reusing the
 * relation-picker layout under a new title. The wheel listener stores the chosen index in a field.
 * Confirm dismisses the dialog and then reports that index through customCallback with code 0,
 * while cancel dismisses without reporting.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.view.Gravity
import android.widget.TextView
import com.cncoderx.wheelview.Wheel3DView
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.ui.dialog.BaseDialogFragment

class SelectSettlementTypeDialog : BaseDialogFragment() {

    companion object {
        fun newInstance(): SelectSettlementTypeDialog {
            return SelectSettlementTypeDialog()

        }
    }

    /**
     * Starts at 0, so confirming without ever scrolling the wheel reports the first entry.
     */
    private var currentLocationSource: Int = 0

    override fun layoutId(): Int {
        return R.layout.fragment_dialog_select_relation
    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.title_tv).text = "请选择结算方式"

        requireView().findViewById<TextView>(R.id.cancel_btn).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.sure_btn).setOnClickListener {
            dismiss()
            // The dialog is dismissed before the callback runs, so the receiver gets the index
            // after the picker is already closing.
            customCallback?.callback(0, currentLocationSource)
        }

        requireView().findViewById<Wheel3DView>(R.id.relation_wheel).apply {
            setEntries(listOf("自费", "政府补贴"))
            setOnWheelChangedListener { picker, entry, index -> currentLocationSource = index }
        }
    }

    override fun initData() {

    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun isCancelable(): Boolean {
        return true
    }
}
