/*
 * Binds a blood-oxygen share card in a multi-type list. The adapter sends items of view type 3
 * here and inflates share_blood_oxygen_layout, and convert fills that layout from a
 * BloodOxygenEntity. The saturation reading drives a CircleProgressView animation. The normal
 * range is written as plain text, and the last reading and the change since then are written as
 * two-colored HTML text.
 */
package com.fenrarex.jjyl.adapter.shareprovider

import android.graphics.Color
import androidx.core.text.HtmlCompat
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavik.comment.ext.util.isNumber
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.shareprovider.BloodOxygenEntity
import com.fenrarex.jjyl.util.MultiItemEntity
import com.fenrarex.jjyl.weight.CircleProgressView

/**
 * @Description: 血氧分享item
 */
class ShareBloodOxygenItemProvider : BaseItemProvider<MultiItemEntity>() {
    /**
     * The adapter routes items whose view type equals 3 to this provider, and the safe cast in
     * convert still skips any item that is not a BloodOxygenEntity.
     */
    override val itemViewType: Int = 3

    override val layoutId: Int = R.layout.share_blood_oxygen_layout

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        (item as? BloodOxygenEntity)?.run {
            // A record without an id binds nothing: no text and no animation.
            if (bloodOxygen.id == null) return
            // The arc animates only when saturation passes isNumber, so a reading of 97 gives
            // setAnimation(97, 100).
            if (bloodOxygen.saturation.isNumber()) {
                helper.getView<CircleProgressView>(R.id.cpv).setAnimation(bloodOxygen.saturation!!.toInt(), 100)
            }
            // Null or empty bounds fall back to 95 and 100, so a record with neither shows 95% ~
            // 100%. Each HTML line formats two_placeholder with the first color and the value,
            // then the second color and the label.
            helper.setText(
                R.id.common_blood_oxygen,
                "正常值范围:${if (bloodOxygen.lowSaturation.isNullOrEmpty()) "95" else bloodOxygen.lowSaturation}% ~ ${if (bloodOxygen.maxSaturation.isNullOrEmpty()) "100" else bloodOxygen.maxSaturation}%"
            ).setText(
                R.id.last_blood_oxygen,
                HtmlCompat.fromHtml(
                    String.format(
                        context.getString(R.string.two_placeholder),
                        Color.parseColor("#404449"),
                        "${bloodOxygen.lastSaturation}%",
                        Color.parseColor("#8D969D"),
                        "上一次血氧"
                    ), HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS
                )
            ).setText(
                R.id.last_change,
                HtmlCompat.fromHtml(
                    String.format(
                        context.getString(R.string.two_placeholder),
                        Color.parseColor("#404449"),
                        bloodOxygen.lastChange,
                        Color.parseColor("#8D969D"),
                        "较上次变化"
                    ), HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS
                )
            )
        }
    }
}
