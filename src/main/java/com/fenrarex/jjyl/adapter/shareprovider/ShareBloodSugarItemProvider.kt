/*
 * Binds a blood-sugar share card for view type 7 from a BloodSugarEntity. Four readings, fasting
 * and after breakfast, lunch and dinner, are each written as a text line in mmol/L. Each reading
 * also sets the fill of its own CircularArcProgressView. The text and the arc for each meal use
 * the same null-or-empty fallback, so a missing reading shows 0 in both.
 */
package com.fenrarex.jjyl.adapter.shareprovider

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.shareprovider.BloodSugarEntity
import com.fenrarex.jjyl.util.MultiItemEntity
import com.fenrarex.jjyl.weight.CircularArcProgressView

/**
 * @Description: 血糖分享item
 */
class ShareBloodSugarItemProvider : BaseItemProvider<MultiItemEntity>() {

    /**
     * The adapter uses this value to send blood-sugar items to this provider.
     */
    override val itemViewType: Int = 7

    override val layoutId: Int = R.layout.share_blood_sugar_layout

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        (item as? BloodSugarEntity)?.run {
            // Records without an id leave all four text lines and arcs unset.
            if (bloodSugar.id == null) return
            // Null or empty readings show as 0 mmol/L and an empty arc. A non-empty value that
            // does not parse as a float also gives an empty arc. Arc fraction is value / 15,
            // so 7.5 mmol/L gives 0.5.
            helper.setText(R.id.fasting, "空腹:${if (bloodSugar.fastingValue.isNullOrEmpty()) "0" else bloodSugar.fastingValue}mmol/L")
                .setText(R.id.lunch, "午餐后:${if (bloodSugar.lunchValue.isNullOrEmpty()) "0" else bloodSugar.lunchValue}mmol/L")
                .setText(R.id.dinner, "晚餐后:${if (bloodSugar.dinnerValue.isNullOrEmpty()) "0" else bloodSugar.dinnerValue}mmol/L")
                .setText(R.id.breakfast, "早餐后:${if (bloodSugar.breakfastValue.isNullOrEmpty()) "0" else bloodSugar.breakfastValue}mmol/L")
                .getView<CircularArcProgressView>(R.id.cp_fasting)
                .setPercent(if (bloodSugar.fastingValue.isNullOrEmpty()) 0f else (bloodSugar.fastingValue.toFloatOrNull() ?: 0f) / 15)
            // The fasting arc is reached at the end of the setText chain, since setText returns
            // the holder. The other three arcs are fetched separately, and each uses the same
            // divide-by-15 rule.
            helper.getView<CircularArcProgressView>(R.id.cp_breakfast)
                .setPercent(if (bloodSugar.breakfastValue.isNullOrEmpty()) 0f else (bloodSugar.breakfastValue.toFloatOrNull() ?: 0f) / 15)
            helper.getView<CircularArcProgressView>(R.id.cp_lunch)
                .setPercent(if (bloodSugar.lunchValue.isNullOrEmpty()) 0f else (bloodSugar.lunchValue.toFloatOrNull() ?: 0f) / 15)
            helper.getView<CircularArcProgressView>(R.id.cp_dinner)
                .setPercent(if (bloodSugar.dinnerValue.isNullOrEmpty()) 0f else (bloodSugar.dinnerValue.toFloatOrNull() ?: 0f) / 15)
        }
    }
}
