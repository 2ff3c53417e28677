package com.fenrarex.jjyl.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.torsavik.comment.ext.view.clickNoRepeat
import com.fenrarex.jjyl.R

class AddRelativesTypeDialog:BaseDialogFragment() {

    override fun layoutId(): Int {
        return R.layout.fragment_dialog_add_relatives_type
    }

    override fun initView() {
        // requireArguments throws unless arguments were set, as newInstance does. A missing "type"
        // reads as 0, which keeps the layout's own label.
        if(requireArguments().getInt("type",0)==1){
            requireView().findViewById<TextView>(R.id.qr_code).text = "扫一扫"
        }

        // Lets the user choose how to add a relative from a bottom sheet of three options. Each
        // option reports its index (qr_code 0, relation_code 1, phone 2) through customCallback
        // and then closes the dialog. newInstance's type of 1 only relabels the first option.
        requireView().findViewById<TextView>(R.id.qr_code).clickNoRepeat {
            // With no callback set, the tap only dismisses.
            customCallback?.callback(0,null)
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.relation_code).clickNoRepeat {
            customCallback?.callback(1,null)
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.phone).clickNoRepeat {
            customCallback?.callback(2,null)
            dismiss()
        }
    }

    override fun initData() {
    }

    override fun getHeight(): Int {
        // getDimension returns pixels as a float, and toInt truncates the fraction.
        return resources.getDimension(R.dimen.dp200).toInt()
    }

    override fun isCancelable(): Boolean {
        return true
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    companion object {
        fun newInstance(type:Int): AddRelativesTypeDialog =
            AddRelativesTypeDialog().apply {
                arguments = Bundle().apply {
                    putInt("type",type)
                }
            }
    }
}
