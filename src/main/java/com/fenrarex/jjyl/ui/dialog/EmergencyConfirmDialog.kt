/*
 * Shows a centred emergency confirmation dialog that the user cannot cancel, 80% of the screen
 * wide, with its texts taken from the argument bundle built by newInstance. A tap on either button
 * calls the OnBtnClick callback set through setCallBack, stops the countdown job and dismisses the
 * dialog. When eventSource is null, blank or "0", initData starts a 40-second countdown on the
 * main scope that calls confirm by itself at zero. onDestroy cancels any countdown still running.
 */
package com.fenrarex.jjyl.ui.dialog

import android.os.Bundle
import android.view.Gravity
import com.torsavik.comment.ext.view.invisible
import com.torsavik.comment.ext.view.visible
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.util.DisplayUtil
import kotlinx.android.synthetic.main.fragment_dialog_emergency_confirm.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

class EmergencyConfirmDialog : BaseDialogFragment(), CoroutineScope by MainScope() {

    override fun getGravity() = Gravity.CENTER

    override fun isCancelable() = false

    override fun layoutId(): Int {
        return R.layout.fragment_dialog_emergency_confirm
    }

    /**
     * The width is truncated to whole pixels, so a 1080 px screen gives 864 px.
     */
    override fun getWidth(): Int = (DisplayUtil.getScreenWidth(requireContext()) * 0.8).toInt()


    override fun initView() {
        content_tv.text = requireArguments().getString("content")
        unconfirm_btn.text = requireArguments().getString("leftText")
        confirm_btn.text = requireArguments().getString("rightText")
        countdown_tips_tv.invisible()
        // Shows the full 40 seconds before the first tick, and the countdown overwrites this text
        // once a second.
        countdown_tips_tv.text = "将在${countdown}s后上报并向其提供帮助"
        confirm_btn.setOnClickListener {
            callback?.confirm()
            // Cancelling here keeps the countdown from calling confirm again at zero after the
            // user has already chosen.
            job?.cancel()
            job = null
            dismiss()
        }
        unconfirm_btn.setOnClickListener {
            callback?.unConfirm()
            job?.cancel()
            job = null
            dismiss()
        }
    }

    override fun initData() {

        val eventSource = requireArguments().getString("eventSource")
        if (eventSource.isNullOrBlank()) {
            countdown_tips_tv.visible()
            // The flow emits 39 down to 0, each after a one-second delay, so the label reads 39
            // after one second. Zero arrives after 40 seconds, when confirm fires and the dialog
            // closes; dismissAllowingStateLoss lets that close happen even after the state has
            // been saved.
            job = launch {
                // 倒计时逻辑
                (countdown - 1 downTo 0).asFlow().onEach { delay(1000) }.collect {
                    if (it == 0) {
                        callback?.confirm()
                        job?.cancel()
                        job = null
                        dismissAllowingStateLoss()
                    }
                    countdown_tips_tv.text = "将在${it}s后上报并向其提供帮助"
                }
            }
        } else {
            // "0" takes the same countdown path as a missing source. Any other value leaves the
            // label hidden and starts no job, so only a button tap closes the dialog.
            if (eventSource == "0") {
                countdown_tips_tv.visible()
                job = launch {
                    // 倒计时逻辑
                    (countdown - 1 downTo 0).asFlow().onEach { delay(1000) }.collect {
                        if (it == 0) {
                            callback?.confirm()
                            job?.cancel()
                            job = null
                            dismissAllowingStateLoss()
                        }
                        countdown_tips_tv.text = "将在${it}s后上报并向其提供帮助"
                    }
                }
            } else {
                job = null
                countdown_tips_tv.invisible()
            }
        }

    }

    companion object {
        /**
         * eventSource has no default, so every caller must pass it, even as null, which starts the
         * auto-confirm countdown.
         */
        fun newInstance(content: String = "系统检测到了紧急风险事件\n您是否需要帮助", eventSource: String?, leftText: String = "不需要", rightText: String = "需要帮助"): EmergencyConfirmDialog {
            val args = Bundle().apply {
                putString("content", content)
                putString("leftText", leftText)
                putString("rightText", rightText)
                putString("eventSource", eventSource)
            }
            val dialog = EmergencyConfirmDialog()
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * The countdown length in seconds, used both for the first label and for the flow's range.
     */
    private val countdown = 40
    private var callback: OnBtnClick? = null
    /**
     * Holds the running countdown, and is set to null after cancelling so that later cancels do
     * nothing.
     */
    private var job: Job? = null

    fun setCallBack(callback: OnBtnClick?=null): EmergencyConfirmDialog {
        this.callback = callback
        return this
    }

    interface OnBtnClick {
        fun confirm()
        fun unConfirm()
    }

    /**
     * Cancelling the job here keeps any later tick from updating the label or calling the
     * callback.
     */
    override fun onDestroy() {
        super.onDestroy()
        job?.cancel()
        job = null
    }
}
