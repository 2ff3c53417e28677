/*
 * Daily clock-in prompt. On open it asks the view model for the user's total clock-in count and
 * writes it into the content text. The second button posts the stored user id as a JSON body to
 * clockIn. The result observer either toasts, reports and closes, or toasts the error and leaves
 * the dialog open. The count request goes out only after both observers are registered in
 * initData.
 */
package com.fenrarex.jjyl.ui.dialog

import android.view.Gravity
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.toJson
import com.torsavik.comment.ext.view.clickNoRepeat
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.util.toastyError
import com.fenrarex.jjyl.util.toastySuccess
import com.fenrarex.jjyl.viewmodel.ClockInViewModel
import kotlinx.android.synthetic.main.dialog_confirm_layout.*
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 每日打卡弹窗: a successful clock-in reports 2 with the server's message.
 */
class ClockInDialog : BaseVMDialogFragment<ClockInViewModel>() {
    /**
     * Read from the "NotSaveSpKey" store on first use. It falls back to an empty string when no id
     * was saved, and that value is then sent as is.
     */
    private val userId: String by lazy { getSpValue("NotSaveSpKey", "userId", "") }

    override fun layoutId() = R.layout.dialog_confirm_layout

    override fun getWidth() = (resources.displayMetrics.widthPixels * 0.8).toInt()

    override fun getGravity() = Gravity.CENTER

    override fun initView() {
        title_tv.text = "每日打卡"
        content_tv.text = "您今天还没有打卡哦"
        btn_one.text = "稍后再说"
        btn_two.text = "立即打卡"
        btn_one.clickNoRepeat { dismiss() }
        btn_two.clickNoRepeat {
            // The dialog stays open while this request runs. Only a success result seen by the
            // mClockInModule observer closes it.
            mViewModel.clockIn(
                RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"),
                    hashMapOf("userId" to userId).toJson()
                )
            )
        }
    }

    override fun initData() {
        // The count arrives after the fixed text from initView, so the text shows "还没有打卡" until it
        // lands and then gains the cumulative count.
        mViewModel.mClockInDaysCount.observe(viewLifecycleOwner) {
            parseState(it, { count ->
                content_tv.text = "您今天还没有打卡哦，已累计打卡${count}次"
            })
        }
        mViewModel.mClockInModule.observe(viewLifecycleOwner) {
            parseState(it, { msg ->
                requireContext().toastySuccess(msg)
                // The callback runs before dismiss. When no callback was set it is skipped, and
                // the success toast still shows.
                customCallback?.callback(2, msg)
                dismiss()
            }, { err ->
                requireContext().toastyError(err.errorMsg)
            })
        }
        mViewModel.clockDayCount(userId)
    }

    companion object {
        fun newInstance() = ClockInDialog()
    }
}
