// Stand-in for daimajia SwipeLayout (com.daimajia.swipe): a FrameLayout whose last child (the
// surface) slides left over the first (the bottom view) on a horizontal drag, while swipe is enabled.
package com.daimajia.swipe

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

class SwipeLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var isSwipeEnabled = true
        set(value) {
            field = value
            if (!value) slide(false)
        }
    private val slop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f

    private fun slide(open: Boolean) {
        if (childCount < 2) return
        getChildAt(childCount - 1).translationX = if (open) -getChildAt(0).width.toFloat() else 0f
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) downX = ev.x
        return isSwipeEnabled && ev.actionMasked == MotionEvent.ACTION_MOVE && abs(ev.x - downX) > slop
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!isSwipeEnabled) return super.onTouchEvent(ev)
        if (ev.actionMasked == MotionEvent.ACTION_MOVE && abs(ev.x - downX) > slop) slide(ev.x < downX)
        return true
    }
}
