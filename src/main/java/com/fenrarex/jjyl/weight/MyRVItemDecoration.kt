/*
 * Decoration for vertical lists. getItemOffsets pushes every item after the first down by 1 px,
 * and onDraw fills that 1 px gap above each such visible child with the paint. The line spans the
 * padded width minus inset on each side.
 */
package com.fenrarex.jjyl.weight

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

//竖向列表项之间 1px 灰色分割线，左右各缩进 inset px
open class MyRVItemDecoration(private val inset: Int = 0) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { color = Color.parseColor("#EEEEEE") }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Position 0 and NO_POSITION (-1) get no offset, so no line sits above the first item.
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = 1
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) > 0) c.drawRect(
                (parent.paddingLeft + inset).toFloat(), child.top - 1f,
                (parent.width - parent.paddingRight - inset).toFloat(), child.top.toFloat(), paint
            )
        }
    }
}
