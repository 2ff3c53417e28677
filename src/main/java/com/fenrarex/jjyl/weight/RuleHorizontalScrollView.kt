/*
 * Scroll view that forwards every scroll offset change to one optional listener after the
 * superclass has handled it.
 */
package com.fenrarex.jjyl.weight

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

class RuleHorizontalScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    HorizontalScrollView(context, attrs, defStyleAttr) {
    private var onScrollListener: OnScrollListener? = null

    override
    fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Gets the new and previous horizontal and vertical offsets.
        onScrollListener?.onScrollChanged(l, t, oldl, oldt)
    }

    fun setOnScrollListener(onScrollListener: OnScrollListener?) {
        // Replaces any earlier listener; null stops forwarding.
        this.onScrollListener = onScrollListener
    }


    interface OnScrollListener {
        fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int)
    }

}
