/*
 * Shows a reward-points tip that closes itself when its countdown ends or when its root layout is
 * tapped. initData starts a coroutine on the main scope that steps through a short flow and waits
 * one second per step. The onCompletion stage dismisses the dialog, whether the flow finishes or
 * is cancelled.
 */
package com.fenrarex.jjyl.ui.dialog

import android.view.Gravity
import android.widget.LinearLayout
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.util.DisplayUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * 【积分】奖励积分任务提示弹窗界面
 *
 */
class RewardPointsQuestTipsDialog : BaseDialogFragment(), CoroutineScope by MainScope() {

    /**
     * Cancelling this job by a tap still runs onCompletion, so the dialog is dismissed; after
     * destroy the dialog is already gone.
     */
    private var job: Job? = null

    //倒计时
    private val countdown = 5

    override fun layoutId() = R.layout.fragment_dialog_reward_points_quest_tips

    override fun initView() {
        requireView().findViewById<LinearLayout>(R.id.total_layout).setOnClickListener {
            job?.cancel()
        }
    }

    override fun initData() {
        job = launch {
            (countdown - 1 downTo 0).asFlow()
                .onEach {
                    delay(1000)
                }.onCompletion {
                    // The isAdded check skips dismissal when the fragment is no longer attached,
                    // and allowing state loss lets the dismissal go through after state has been
                    // saved.
                    if (isAdded) dismissAllowingStateLoss()
                }.collect()

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        job?.cancel()
    }

    override fun getWidth(): Int {
        // The dialog is 80% of the screen width, for example 864 px on a 1080 px screen.
        return (DisplayUtil.getScreenWidth(requireContext()) * 0.8).toInt()
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    override fun isCancelable(): Boolean {
        return false
    }


    companion object {
        fun newInstance() = RewardPointsQuestTipsDialog()
    }
}
