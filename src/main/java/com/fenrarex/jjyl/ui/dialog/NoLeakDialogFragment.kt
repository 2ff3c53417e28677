package com.fenrarex.jjyl.ui.dialog

import androidx.fragment.app.DialogFragment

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

    override fun onDestroy() {
        super.onDestroy()
        mCustomCallback = null
    }

    fun interface CustomCallback {
        fun callback(type: Int, data: Any?)
    }
}
