/*
 * A dialog fragment that inflates layoutId and calls initView then initData in onViewCreated. In
 * onStart it sizes and places its window from getWidth, getHeight and getGravity, which default to
 * full width, wrap height and centre, over a transparent background. Subclasses override these
 * three to reshape the window.
 */
package com.fenrarex.jjyl.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** The sibling of BaseVMDialogFragment without a view model. */
abstract class BaseDialogFragment : NoLeakDialogFragment() {

    abstract fun layoutId(): Int
    abstract fun initView()
    abstract fun initData()
    open fun getWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT
    open fun getHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT
    open fun getGravity(): Int = Gravity.CENTER

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId(), container, false)

    override fun onStart() {
        super.onStart()
        // Returns early when there is no dialog or window, leaving the layout unchanged.
        val window = dialog?.window ?: return
        window.attributes = window.attributes.apply {
            gravity = getGravity()
            width = getWidth()
            height = getHeight()
        }
        // Transparent, so only the inflated layout's own background shows around its content.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        isCancelable = isCancelable
    }
}
