package com.fenrarex.jjyl.ui.dialog

import android.view.Gravity
import android.widget.TextView
import com.noober.background.view.BLLinearLayout
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.util.DisplayUtil
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class HealthCheckTipsDialog : BaseDialogFragment(), CoroutineScope by MainScope() {

    private var job: Job? = null

    companion object {
        fun newInstance(): HealthCheckTipsDialog {
            return HealthCheckTipsDialog()
        }
    }

    override fun layoutId(): Int {
        return R.layout.fragment_dialog_health_check_tips
    }

    override fun getWidth(): Int {
        return (DisplayUtil.getScreenWidth(requireContext()) * 0.8).toInt()
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    override fun isCancelable(): Boolean {
        return false
    }

    val countdown = 20

    override fun initView() {
        val tv = requireView().findViewById<TextView>(R.id.countdown_tips_tv)
        tv.text = "${countdown}s后自动跳过"
        requireView().findViewById<BLLinearLayout>(R.id.total_layout).setOnClickListener {
            // Cancelling the countdown triggers onCompletion, which dismisses the dialog.
            job?.cancel()
        }
    }

    override fun initData() {
        // Ticks once per second and dismisses the dialog when the countdown ends or is cancelled
        job = launch {
            (countdown - 1 downTo 0).asFlow()
                .onEach {
                    // The pause comes before each value, so 19 shows after one second and 0
                    // arrives after twenty, matching the initial 20s text.
                    delay(1000)
                }
                .onCompletion {
                    // Runs on normal completion and on cancellation, so a tap on the layout also
                    // closes the dialog. After onDestroy the dialog is already gone, and in the
                    // background its state is saved, so it closes without a state commit.
                    if (isAdded) dismissAllowingStateLoss()
                }
                .collect {
                    // 0 is not displayed because the flow ends right after and the dialog is
                    // dismissed.
                    if (it == 0) return@collect
                    val tv = requireView().findViewById<TextView>(R.id.countdown_tips_tv)
                    tv.text = "${it}s后自动跳过"
                }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        job?.cancel()
    }
}
