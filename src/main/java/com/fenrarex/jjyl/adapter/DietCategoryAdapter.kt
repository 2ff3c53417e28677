package com.fenrarex.jjyl.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.DietCategoryEntity

/**
 * Shows diet categories and highlights the one at clickPos with green text on white; the rest get
 * grey text on light grey.
 */
class DietCategoryAdapter(data: MutableList<DietCategoryEntity.DietCategoryEntityItem>) :
    BaseQuickAdapter<DietCategoryEntity.DietCategoryEntityItem, BaseViewHolder>(R.layout.item_diet_category_layout, data) {
    /**
     * Starts at 0, so the first category is highlighted. convert reads this value only while
     * binding, so callers must refresh the adapter after changing it.
     */
    var clickPos = 0

    override fun convert(holder: BaseViewHolder, item: DietCategoryEntity.DietCategoryEntityItem) {
        val selected = getItemPosition(item) == clickPos
        holder.setText(R.id.category_tv, item.category)
            .setTextColor(R.id.category_tv, Color.parseColor(if (selected) "#05BE00" else "#404449"))
            .setBackgroundColor(R.id.category_tv, Color.parseColor(if (selected) "#FFFFFF" else "#F5F5F5"))
    }
}
