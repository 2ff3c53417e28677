/*
 * Binds the weight card of the shared multi-type list under item type 2, ignoring items that are
 * not a WeightEntity.
 */
package com.fenrarex.jjyl.adapter.shareprovider

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.shareprovider.WeightEntity
import com.fenrarex.jjyl.util.MultiItemEntity

class ShareWeightItemProvider : BaseItemProvider<MultiItemEntity>() {

    override val itemViewType: Int = 2

    override val layoutId: Int = R.layout.share_weight_layout

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        (item as? WeightEntity)?.run {
            if (bodyWeight.id == null) return
            // Shows weight, or weightAvg when weight is null. A null targetWeight shows as --, and
            // an item without a bodyWeight.id is skipped.
            helper.setText(R.id.weight_tv, "${bodyWeight.weight ?: bodyWeight.weightAvg}kg")
                .setText(R.id.bmi_tv, "BMI ${bodyWeight.bMI}")
                .setText(R.id.target_weight_tv, "目标体重 ${bodyWeight.targetWeight ?: "--"}kg  上次${bodyWeight.lastWeightAvg}kg")
        }
    }
}
