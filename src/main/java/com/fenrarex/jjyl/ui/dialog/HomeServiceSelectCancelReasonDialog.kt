/*
 * A bottom sheet that loads home-service cancellation reasons into a wheel and returns the
 * selected entity. initData registers the observer before requesting the list. Each success
 * replaces the cached list and the wheel labels together, so a wheel index maps straight into
 * reasons. Cancelling reports nothing.
 */
package com.fenrarex.jjyl.ui.dialog

import android.view.Gravity
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.homeservice.HomeServiceCancelReasonEntity
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastyWarning
import com.fenrarex.jjyl.viewmodel.HomeServiceViewModel
import kotlinx.android.synthetic.main.fragment_dialog_select_relation.*

/**
 * 选择取消订单原因弹窗: 确定 reports 0 with the chosen HomeServiceCancelReasonEntityItem.
 */
class HomeServiceSelectCancelReasonDialog : BaseVMDialogFragment<HomeServiceViewModel>() {
    private var reasons: List<HomeServiceCancelReasonEntity.HomeServiceCancelReasonEntityItem> = emptyList()

    override fun layoutId() = R.layout.fragment_dialog_select_relation

    override fun initView() {
        title_tv.text = "取消原因"
        cancel_btn.setOnClickListener { dismiss() }
        sure_btn.setOnClickListener {
            // Covers the time before the list arrives, or a server reply with an empty list, where
            // indexing reasons would throw.
            if (reasons.isEmpty()) {
                requireContext().toastyWarning("请选择取消原因")
                return@setOnClickListener
            }
            // Dismiss is requested before reporting. The wheel's current index is still read from
            // the view right after.
            dismiss()
            customCallback?.callback(0, reasons[relation_wheel.currentIndex])
        }
    }

    override fun initData() {
        mViewModel.mCancelHomeServiceReason.observe(viewLifecycleOwner) { result ->
            parseState(result, { list ->
                reasons = list
                // Labels come from cancellationReasonType in the same order as reasons, so wheel
                // position i is reasons[i].
                relation_wheel.entries = list.map { it.cancellationReasonType }
            }, {
                requireContext().toastyError(it.errorMsg)
            })
        }
        mViewModel.cancelHomeServiceReason()
    }

    override fun getGravity() = Gravity.BOTTOM

    override fun isCancelable() = true

    companion object {
        fun newInstance() = HomeServiceSelectCancelReasonDialog()
    }
}
