/*
 * Dialog for adding or editing a notified person's name and phone. newInstance stores both values
 * in the arguments, and initView reads them back. A null name selects add-mode labels and a
 * non-null name selects edit-mode labels; both fields are prefilled either way. The confirm button
 * validates the fields, dismisses the dialog and hands a ResponseHandlerEntity to customCallback.
 */
package com.fenrarex.jjyl.ui.mine

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

import com.torsavik.comment.ext.view.clickNoRepeat
import com.noober.background.view.BLEditText
import com.noober.background.view.BLTextView
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.responseprocess.ResponseHandlerEntity
import com.fenrarex.jjyl.ui.dialog.BaseDialogFragment
import com.fenrarex.jjyl.util.DisplayUtil
import com.fenrarex.jjyl.util.toastyWarning

class InputResponseProcessHandlerDialog : BaseDialogFragment() {

    companion object {

        /**
         * Leaving name null, the default, puts the dialog in add mode; the phone has no effect on
         * the mode.
         */
        fun newInstance(name: String? = null, phone:String? = null): InputResponseProcessHandlerDialog {
            val args = Bundle()
            val instance = InputResponseProcessHandlerDialog()
            args.run {
                putString("name", name)
                putString("phone", phone)
            }
            instance.arguments = args
            return instance
        }
    }

    override fun getWidth(): Int {
        // The dialog takes 80% of the screen width, so a 1080px-wide screen gives 864px.
        return (DisplayUtil.getScreenWidth(requireContext()) * 0.8).toInt()
    }

    override fun getGravity() =
        Gravity.CENTER

    override fun isCancelable() = true

    override fun layoutId() = R.layout.fragment_dialog_input_response_processer

    override fun initView() {
        // The mode depends only on whether a name was passed; an empty but non-null name still
        // gives edit mode.
        if (requireArguments().getString("name") == null) {
            requireView().findViewById<TextView>(R.id.dialog_title).text = "新增通知人"
            requireView().findViewById<BLTextView>(R.id.btn_two).text = "新增"
        } else {
            requireView().findViewById<TextView>(R.id.dialog_title).text = "修改通知人"
            requireView().findViewById<BLTextView>(R.id.btn_two).text = "保存"
        }
        requireView().findViewById<BLEditText>(R.id.name_et).setText(requireArguments().getString("name"))
        requireView().findViewById<BLEditText>(R.id.phone_et).setText(requireArguments().getString("phone"))
        requireView().findViewById<BLTextView>(R.id.btn_one).clickNoRepeat {
            dismiss()
        }
        requireView().findViewById<BLTextView>(R.id.btn_two).clickNoRepeat {
            // The name check uses isNullOrEmpty, so a name of only spaces is accepted, while the
            // phone check below uses isNullOrBlank and rejects it.
            if (requireView().findViewById<BLEditText>(R.id.name_et).text.isNullOrEmpty()) {
                requireContext().toastyWarning("请输入响应人姓名")
                return@clickNoRepeat
            }
            if (requireView().findViewById<BLEditText>(R.id.phone_et).text.isNullOrBlank()) {
                requireContext().toastyWarning("请输入响应人手机号")
                return@clickNoRepeat
            }
            // The dialog closes even when no customCallback is set; the entity is then built only
            // if a callback exists.
            dismiss()
            customCallback?.let {
                // The callback receives 0 as its first argument, and the entity gets the raw field
                // text plus 0 as its third value.
                it.callback(0, ResponseHandlerEntity(
                    requireView().findViewById<BLEditText>(R.id.name_et).text.toString(),
                    requireView().findViewById<BLEditText>(R.id.phone_et).text.toString(),
                    0,
                ))
            }
        }
    }

    override fun initData() {
    }

}
