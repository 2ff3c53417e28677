/*
 * Renders every item of a RecyclerView's adapter, not only the rows on screen, into one tall
 * bitmap. Each position gets a fresh view holder, bound and measured at the list's width with free
 * height; the heights are summed for the bitmap and the rows are drawn top to bottom over the
 * background color. That color is set by setBackgroundColor and kept for all later snapshots.
 */
package com.torsavik.comment.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView

object CapturePictureUtils {
    private var backgroundColor = Color.TRANSPARENT

    fun setBackgroundColor(color: Int) {
        backgroundColor = color
    }

    /** The whole list (every item, not only those on screen) drawn one under another. */
    fun snapshotByRecyclerView(rv: RecyclerView): Bitmap {
        @Suppress("UNCHECKED_CAST")
        val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>?
        val width = rv.width.coerceAtLeast(1)
        // With no adapter or zero items the list is empty, and the bitmap below falls back to a
        // height of 1 pixel holding only the background.
        val items = (0 until (adapter?.itemCount ?: 0)).map { position ->
            val holder = adapter!!.createViewHolder(rv, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            holder.itemView.apply {
                measure(
                    View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                layout(0, 0, measuredWidth, measuredHeight)
            }
        }
        val bitmap = Bitmap.createBitmap(
            width, items.sumOf { it.measuredHeight }.coerceAtLeast(1), Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        canvas.drawColor(backgroundColor)
        items.forEach {
            it.draw(canvas)
            // Each row draws at the canvas origin, which is then moved down by that row's height:
            // rows 40 and 60 high land at y 0 and 40 in a 100-pixel bitmap.
            canvas.translate(0f, it.measuredHeight.toFloat())
        }
        return bitmap
    }
}
