/*
 * Gives every item of a horizontal RecyclerView the same left offset.
 */
package com.fenrarex.jjyl.ui.mine

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

//横向风险事件列表，首项左边和各项之间留 8dp
internal class EventItemDecoration(rv: RecyclerView) : RecyclerView.ItemDecoration() {
    /**
     * 8dp converted once using the list's screen density, truncated by toInt. At density 3.0 this
     * is 24px.
     */
    private val gap = (8 * rv.resources.displayMetrics.density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = gap
    }
}
