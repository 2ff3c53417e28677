package com.fenrarex.jjyl.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.NameAndValueEntity

/**
 * Lists nutrient names with their values in the shared name/value row, hiding that row's time
 * field.
 */
class FoodNutrientAdapter : BaseQuickAdapter<NameAndValueEntity, BaseViewHolder>(R.layout.item_name_value_layout) {
    override fun convert(holder: BaseViewHolder, item: NameAndValueEntity) {
        holder.setText(R.id.name_tv, item.name).setText(R.id.value_tv, item.value).setGone(R.id.time_tv, true)
    }
}
