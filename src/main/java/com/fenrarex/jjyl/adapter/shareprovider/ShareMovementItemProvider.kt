/*
 * Binds an exercise share card for view type 6 from a MovementEntity. Mileage and calories are
 * written as text, and a numeric step count fills a ProgressRing.
 */
package com.fenrarex.jjyl.adapter.shareprovider

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavik.comment.ext.util.isNumber
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.shareprovider.MovementEntity
import com.fenrarex.jjyl.util.MultiItemEntity
import com.fenrarex.jjyl.weight.ProgressRing

class ShareMovementItemProvider : BaseItemProvider<MultiItemEntity>() {


    override val itemViewType: Int = 6

    override val layoutId: Int = R.layout.share_movement_layout

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        (item as? MovementEntity)?.run {
            if (movement.id == null) return
            // Mileage and calories are written whatever their value, once the record has an id.
            helper.setText(R.id.tv_mileage, "${movement.mileage}公里")
                .setText(R.id.tv_calories, "${movement.burnCalories}千卡")
            // The percent is steps divided by 20000, times 100, truncated, so 12345 steps gives
            // 61. The raw count is also passed.
            if (movement.stepCount?.isNumber() == true) {
                helper.getView<ProgressRing>(R.id.pr).setProgress(
                    (movement.stepCount.toFloat() / 20000 * 100).toInt(), movement.stepCount
                )
            }
        }
    }
}
