package com.fenrarex.jjyl.ui.dialog

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A DialogFragment that reports its outcome through [customCallback] and drops the callback (and
 * with it the screen that set it) when destroyed.
 */
open class NoLeakDialogFragment : DialogFragment() {
    private var mCustomCallback: CustomCallback? = null

    val customCallback: CustomCallback?
        get() = mCustomCallback

    fun setCustomCallback(callback: CustomCallback): NoLeakDialogFragment {
        mCustomCallback = callback
        return this
    }

    /** show() that tolerates a host whose state is already saved. */
    fun showAllowingStateLoss(manager: FragmentManager, tag: String?) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
    }

    override fun onDestroy() {
        super.onDestroy()
        mCustomCallback = null
    }

    fun interface CustomCallback {
        fun callback(type: Int, data: Any?)
    }
}
