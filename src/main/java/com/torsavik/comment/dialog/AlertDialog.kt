/*
 * Dialog whose Builder records a layout id, click listeners keyed by view id, window size,
 * gravity, cancelability and a dismiss listener, then applies them all in create. Later builder
 * calls do not change dialogs already built. show builds a fresh dialog on every call.
 */
package com.torsavik.comment.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

/** A dialog built from a layout by [Builder]: click listeners by view id, size and position. */
class AlertDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    /** Views of the content layout; callers read them without null checks. */
    @Suppress("UNCHECKED_CAST")
    override fun <T : View?> findViewById(id: Int): T = super.findViewById<T>(id) as T

    class Builder(private val context: Context, private val themeResId: Int = 0) {
        private var layoutId = 0
        /**
         * Keyed by view id, so a second listener for the same id replaces the first.
         */
        private val clicks = SparseArray<View.OnClickListener>()
        private var width = ViewGroup.LayoutParams.WRAP_CONTENT
        private var height = ViewGroup.LayoutParams.WRAP_CONTENT
        private var gravity = Gravity.CENTER
        private var animate = false
        private var cancelable = true
        private var onDismiss: DialogInterface.OnDismissListener? = null

        fun setContentView(layoutId: Int) = apply { this.layoutId = layoutId }

        fun setOnClickListener(viewId: Int, listener: View.OnClickListener) =
            apply { clicks.put(viewId, listener) }

        fun fullWidth() = apply { width = ViewGroup.LayoutParams.MATCH_PARENT }

        /**
         * Anchors the dialog to the bottom; with animate it also uses the platform input-method
         * window animation.
         */
        fun formBottom(animate: Boolean) = apply {
            gravity = Gravity.BOTTOM
            this.animate = animate
        }

        fun setWidthAndHeight(width: Int, height: Int) = apply {
            this.width = width
            this.height = height
        }

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun setOnDismissListener(listener: DialogInterface.OnDismissListener) =
            apply { onDismiss = listener }

        fun create(): AlertDialog = AlertDialog(context, themeResId).also { dialog ->
            dialog.setContentView(layoutId)
            for (i in 0 until clicks.size()) {
                dialog.findViewById<View>(clicks.keyAt(i))?.setOnClickListener(clicks.valueAt(i))
            }
            dialog.setCancelable(cancelable)
            dialog.setOnDismissListener(onDismiss)
            dialog.window?.apply {
                // Sizes default to WRAP_CONTENT unless fullWidth or setWidthAndHeight changed
                // them.
                setLayout(width, height)
                setGravity(gravity)
                if (animate) setWindowAnimations(android.R.style.Animation_InputMethod)
            }
        }

        /**
         * Each call creates and shows a new dialog; keep the returned one to dismiss it.
         */
        fun show(): AlertDialog = create().also { it.show() }
    }
}
