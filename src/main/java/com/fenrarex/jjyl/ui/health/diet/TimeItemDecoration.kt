/*
 * Spaces the horizontal date list by giving every item the same left and right inset.
 */
package com.fenrarex.jjyl.ui.health.diet

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

//横向日期列表，每天左右各留 6dp
internal class TimeItemDecoration(rv: RecyclerView) : RecyclerView.ItemDecoration() {
    /**
     * Density turns dp into pixels, e.g. 6dp at density 2.0 is 12px, so neighbouring days end up
     * 12dp apart.
     */
    private val gap = (6 * rv.resources.displayMetrics.density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(gap, 0, gap, 0)
    }
}
