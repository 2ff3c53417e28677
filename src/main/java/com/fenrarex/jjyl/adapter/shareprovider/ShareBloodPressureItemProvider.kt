/*
 * Binds a blood-pressure share card for view type 1 from a BloodPressureEntity. When both systolic
 * and diastolic pass isNumber, they animate a SemicircleProgress gauge and are each given a low,
 * normal or high label. Both readings are then written as two-colored HTML text with their labels.
 * If either reading fails isNumber, the gauge is not animated and both labels stay unknown.
 */
package com.fenrarex.jjyl.adapter.shareprovider

import android.graphics.Color
import androidx.core.text.HtmlCompat
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavik.comment.ext.util.isNumber
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.shareprovider.BloodPressureEntity
import com.fenrarex.jjyl.util.MultiItemEntity
import com.fenrarex.jjyl.weight.SemicircleProgress

/**
 * @Description: 血压分享item
 */
class ShareBloodPressureItemProvider : BaseItemProvider<MultiItemEntity>() {

    /**
     * The adapter uses this value to send blood-pressure items to this provider and its layout.
     */
    override val itemViewType: Int = 1

    override val layoutId: Int = R.layout.share_blood_pressure_layout

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        (item as? BloodPressureEntity)?.run {
            // Records without an id bind nothing.
            if (bloodPressure.id == null) return
            // Both labels keep this unknown value unless both readings pass isNumber, because one
            // invalid reading skips the whole block.
            var systolic = "未知"
            var diastolic = "未知"
            // The == true checks let the compiler treat both fields as non-null inside the block,
            // so toInt needs no !!.
            if (bloodPressure.systolic?.isNumber() == true && bloodPressure.diastolic?.isNumber() == true) {
                // The systolic and diastolic readings are passed with 250 as the third argument.
                helper.getView<SemicircleProgress>(R.id.sp).setAnimation(
                    bloodPressure.systolic.toInt(),
                    bloodPressure.diastolic.toInt(),
                    250
                )
                // Both bounds count as normal: systolic 90 through 140 and diastolic 60 through
                // 90. For example, 150/85 gives high systolic and normal diastolic.
                systolic = when {
                    bloodPressure.systolic.toInt() < 90 -> "偏低"
                    bloodPressure.systolic.toInt() > 140 -> "偏高"
                    else -> "正常"
                }
                diastolic = when {
                    bloodPressure.diastolic.toInt() < 60 -> "偏低"
                    bloodPressure.diastolic.toInt() > 90 -> "偏高"
                    else -> "正常"
                }
            }
            // The raw strings are shown even when the labels stayed unknown, each followed by
            // mmHg.
            helper.setText(
                R.id.tv_systolic,
                HtmlCompat.fromHtml(
                    String.format(
                        context.getString(R.string.two_placeholder),
                        Color.parseColor("#404449"),
                        "${bloodPressure.systolic}mmHg",
                        Color.parseColor("#8D969D"),
                        "收缩压:$systolic"
                    ), HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS
                )
            ).setText(
                R.id.tv_diastolic,
                HtmlCompat.fromHtml(
                    String.format(
                        context.getString(R.string.two_placeholder),
                        Color.parseColor("#404449"),
                        "${bloodPressure.diastolic}mmHg",
                        Color.parseColor("#8D969D"),
                        "舒张压:$diastolic"
                    ), HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS
                )
            )
        }
    }
}
