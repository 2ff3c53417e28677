package com.fenrarex.jjyl.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R

/**
 * Shows day numbers as selectable cells, with the cell at clickPos drawn in white text on green.
 */
class TimeAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_time_layout) {
    /**
     * A value of -1 means no day is selected at first; callers must refresh the adapter after
     * changing it.
     */
    var clickPos = -1

    override fun convert(holder: BaseViewHolder, item: Int) {
        val selected = getItemPosition(item) == clickPos
        holder.setText(R.id.day_tv, item.toString())
            .setTextColor(R.id.day_tv, Color.parseColor(if (selected) "#FFFFFF" else "#404449"))
            .setBackgroundColor(R.id.day_tv, Color.parseColor(if (selected) "#05BE00" else "#FFFFFF"))
    }
}
