package com.fenrarex.jjyl.adapter

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.RecommendedDietEntity

/**
 * Lists recommended foods with suggested intake in grams, the groups who should be cautious,
 * calories and a Glide thumbnail. The item_pop control of the shared record layout is hidden.
 */
class RecommendedDietAdapter : BaseQuickAdapter<RecommendedDietEntity.RecommendedDietEntityItem, BaseViewHolder>(R.layout.item_diet_record_layout) {
    override fun convert(holder: BaseViewHolder, item: RecommendedDietEntity.RecommendedDietEntityItem) {
        holder.setText(R.id.food_name_tv, item.name)
            .setText(R.id.food_weight_tv, "建议摄入${item.intake}克  慎食人群：${item.cautiousCrowd}")
            .setText(R.id.calories_tv, "${item.calories}千卡")
            .setGone(R.id.item_pop, true)
        Glide.with(context).load(item.thumbImageUrl).into(holder.getView(R.id.food_iv))
    }
}
