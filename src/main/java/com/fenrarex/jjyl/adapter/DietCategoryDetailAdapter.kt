package com.fenrarex.jjyl.adapter

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.DietCategoryDetailEntity

/**
 * Pages through the foods of a category, with LoadMoreModule supplying load-more support. Each
 * food shows its calories per 100 grams and a Glide thumbnail.
 */
class DietCategoryDetailAdapter(data: MutableList<DietCategoryDetailEntity.Row> = mutableListOf()) :
    BaseQuickAdapter<DietCategoryDetailEntity.Row, BaseViewHolder>(R.layout.item_diet_record_layout, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: DietCategoryDetailEntity.Row) {
        holder.setText(R.id.food_name_tv, item.name)
            .setText(R.id.food_weight_tv, "每100克")
            .setText(R.id.calories_tv, "${item.calories}千卡")
            .setGone(R.id.item_pop, true)
        Glide.with(context).load(item.thumbImageUrl).into(holder.getView(R.id.food_iv))
    }
}
