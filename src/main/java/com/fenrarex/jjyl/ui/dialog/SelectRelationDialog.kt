/*
 * A bottom sheet that fetches relationship types from RelativesViewModel into a wheel and returns
 * the chosen entry. Each successful load replaces relations and the wheel labels from the same
 * list, so the wheel's current index indexes relations. Cancelling reports nothing.
 */
package com.fenrarex.jjyl.ui.dialog

import android.view.Gravity
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.HealthModuleEntity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastyWarning
import com.fenrarex.jjyl.viewmodel.RelativesViewModel
import kotlinx.android.synthetic.main.fragment_dialog_select_relation.*

/**
 * 选择亲友关系弹窗: 确定 reports 0 with the chosen HealthModuleEntity.MBF.
 */
class SelectRelationDialog : BaseVMDialogFragment<RelativesViewModel>() {
    private var relations: List<HealthModuleEntity.MBF> = emptyList()

    override fun layoutId() = R.layout.fragment_dialog_select_relation

    override fun initView() {
        title_tv.text = "亲友关系"
        cancel_btn.setOnClickListener { dismiss() }
        sure_btn.setOnClickListener {
            // Before the list loads, or if the server returns none, a tap only warns and the sheet
            // stays open.
            if (relations.isEmpty()) {
                requireContext().toastyWarning("请选择亲友关系")
                return@setOnClickListener
            }
            dismiss()
            customCallback?.callback(0, relations[relation_wheel.currentIndex])
        }
    }

    override fun initData() {
        mViewModel.mRelationshipList.observe(viewLifecycleOwner) { result ->
            parseState(result, { list ->
                relations = list
                // The wheel shows each entry's parameter text in list order.
                relation_wheel.entries = list.map { it.parameter }
            }, {
                requireContext().toastyError(it.errorMsg)
            })
        }
        // Sent only after the observer above is registered.
        mViewModel.getRelationshipList()
    }

    override fun getGravity() = Gravity.BOTTOM

    override fun isCancelable() = true

    companion object {
        fun newInstance() = SelectRelationDialog()
    }
}
