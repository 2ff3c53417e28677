/*
 * Shows a bottom dialog that loads the drug dosage units through DrugViewModel, lists their
 * parameter strings on a 3D wheel and returns the chosen one. initData requests the list and then
 * observes the result. On success, the wheel is filled and selectedUnit follows the wheel
 * position, starting at the first entry. The confirm button will not close the dialog while
 * selectedUnit is blank.
 */
package com.fenrarex.jjyl.ui.dialog

import android.view.Gravity
import android.widget.TextView
import com.cncoderx.wheelview.Wheel3DView
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastyWarning
import com.fenrarex.jjyl.viewmodel.DrugViewModel

/**
 * 选择用药剂量单位弹窗
 */
class SelectDrugUnitDialog : BaseVMDialogFragment<DrugViewModel>() {
    //选中的药品剂量单位
    private var selectedUnit = ""

    override fun layoutId() = R.layout.fragment_dialog_select_relation

    override fun initView() {
        requireView().findViewById<TextView>(R.id.cancel_btn).setOnClickListener {
            dismiss()
        }

        // The layout's title is overwritten here to name the dosage unit choice.
        requireView().findViewById<TextView>(R.id.title_tv).text = "用药剂量单位"

        requireView().findViewById<TextView>(R.id.sure_btn).setOnClickListener {
            // selectedUnit stays empty until a non-empty list arrives, so confirming before a
            // load, or after an empty or failed one, only shows a warning.
            if (selectedUnit.isBlank()){
                requireContext().toastyWarning("请选择用药剂量单位")
                return@setOnClickListener
            }
            dismiss()
            // The dialog is dismissed first, and then code 0 carries the chosen unit string to the
            // caller.
            customCallback?.callback(0,selectedUnit)
        }
    }

    override fun initData() {
        mViewModel.getDrugUnitList()

        // The fragment itself is the lifecycle owner here, so updates follow the fragment's
        // lifecycle rather than its view's.
        mViewModel.mDrugUnitList.observe(this) { result ->
            parseState(result, { list ->
                if (list.isEmpty()){
                    requireContext().toastyError("数据异常")
                }
                else {
                    // 动态数据
                    val wv = requireView().findViewById<Wheel3DView>(R.id.relation_wheel)
                    // The wheel shows each unit's parameter, in the same order as the list, so a
                    // wheel position is also an index into the list.
                    wv.entries = list.map { bean->
                        bean.parameter
                    }

                    // 监听滚轮选择
                    wv.setOnWheelChangedListener { _, _, position ->
                        selectedUnit = list[position].parameter
                    }
                    // Preselects the first entry because the listener only fires on changes. For
                    // example, units mg and ml give mg until the wheel is scrolled.
                    selectedUnit = list[0].parameter
                }
            }, {
                // On failure the wheel stays unfilled and selectedUnit stays empty, so only the
                // error message is shown.
                requireContext().toastyError(it.errorMsg)
            })
        }
    }

    override fun getGravity() = Gravity.BOTTOM

    override fun isCancelable(): Boolean {
        return true
    }

    companion object{
        fun newInstance(): SelectDrugUnitDialog = SelectDrugUnitDialog()
    }
}
