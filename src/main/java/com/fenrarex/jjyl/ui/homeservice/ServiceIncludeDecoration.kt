/*
 * Puts a gap before each item of the horizontal list except the first, so the first item sits
 * flush at the start.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

//横向套餐内服务列表，除第一项外左边留 10dp
internal class ServiceIncludeDecoration(rv: RecyclerView) : RecyclerView.ItemDecoration() {
    /**
     * E.g. 10dp at density 3.0 gives 30px.
     */
    private val gap = (10 * rv.resources.displayMetrics.density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) != 0) outRect.left = gap
    }
}
