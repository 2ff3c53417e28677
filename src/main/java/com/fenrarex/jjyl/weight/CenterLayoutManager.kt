/*
 * Linear layout manager whose smooth scroll brings the target item's centre to the list's centre
 * instead of its nearest edge.
 */
package com.fenrarex.jjyl.weight

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

//smoothScrollToPosition 把目标项滚到列表中间
class CenterLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        startSmoothScroll(object : LinearSmoothScroller(recyclerView.context) {
            // Returns the gap between the two midpoints, e.g. box 0..1000 and view 100..300 give
            // 500 - 200 = 300.
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int) =
                (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2
        }.also { it.targetPosition = position })
    }
}
