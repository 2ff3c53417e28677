package com.fenrarex.jjyl.adapter

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.EveryMealRecordInfoEntity
import java.text.DecimalFormat

/**
 * Sectioned list of meal records in which headers and food rows share one list of
 * EveryMealRecordInfoEntity. The section base class decides for each entry whether convertHeader
 * or convert binds it. Headers show the meal time and total calories, while rows show food name,
 * weight, calories and image. Taps on item_pop reach the child click listener.
 */
class DietRecordAdapter(headerLayoutId: Int, itemLayoutId: Int, data: MutableList<EveryMealRecordInfoEntity>) :
    BaseSectionQuickAdapter<EveryMealRecordInfoEntity, BaseViewHolder>(headerLayoutId, itemLayoutId, data) {
    init {
        addChildClickViewIds(R.id.item_pop)
    }

    override fun convertHeader(helper: BaseViewHolder, item: EveryMealRecordInfoEntity) {
        helper.setText(R.id.meal_time_tv, item.mealTime).setText(R.id.total_calories_tv, "${DecimalFormat("0.00").format(item.totalCalories.toDouble())}千卡")
    }

    override fun convert(holder: BaseViewHolder, item: EveryMealRecordInfoEntity) {
        holder.setText(R.id.food_name_tv, item.foodName)
            .setText(R.id.food_weight_tv, "${item.foodWeight}克")
            .setText(R.id.calories_tv, "${DecimalFormat("0.00").format(item.calories!!.toDouble())}千卡")
        Glide.with(context).load(item.foodImage).into(holder.getView(R.id.food_iv))
    }
}
