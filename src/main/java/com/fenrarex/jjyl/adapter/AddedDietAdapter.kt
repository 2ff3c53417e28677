/*
 * Lists the foods added to a meal, with weight in grams and calories to two decimals; delete_tv
 * taps reach the child click listener.
 */
package com.fenrarex.jjyl.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.AddDietInfoEntity
import java.text.DecimalFormat

class AddedDietAdapter(data: MutableList<AddDietInfoEntity> = mutableListOf()) :
    BaseQuickAdapter<AddDietInfoEntity, BaseViewHolder>(R.layout.item_added_info_layout, data) {
    init {
        addChildClickViewIds(R.id.delete_tv)
    }

    override fun convert(holder: BaseViewHolder, item: AddDietInfoEntity) {
        // DecimalFormat("0.00") rounds to two places, so calories of 123.456 show as 123.46千卡.
        holder.setText(R.id.name_tv, item.foodName)
            .setText(R.id.info_tv, "${item.foodWeight}克  ${DecimalFormat("0.00").format(item.calories.toDouble())}千卡")
    }
}
