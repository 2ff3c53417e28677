/*
 * Binds a heart-rate share card for view type 4 from a HeartRateEntity. A reading that passes
 * isNumber animates a HeartRateProgressView and is shown as that value in BPM. Any other reading
 * shows 0BPM and leaves the view unanimated. The last heart rate and the change since then follow
 * as two-colored HTML text.
 */
package com.fenrarex.jjyl.adapter.shareprovider

import android.graphics.Color
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavik.comment.ext.util.isNumber
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.shareprovider.HeartRateEntity
import com.fenrarex.jjyl.util.MultiItemEntity
import com.fenrarex.jjyl.weight.HeartRateProgressView

/**
 * @Description: 心率分享item
 */
class ShareHeartRateItemProvider : BaseItemProvider<MultiItemEntity>() {

    /**
     * The adapter uses this value to send heart-rate items to this provider.
     */
    override val itemViewType: Int = 4

    override val layoutId: Int = R.layout.share_heart_rate_layout

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        (item as? HeartRateEntity)?.run {
            if (heartRate.id == null) return
            // The check runs once and its result picks one of the two branches below, so the text
            // is always set when the record has an id.
            val number = heartRate.heartRate.isNumber()
            if (number) {
                // For a reading of 72, the view animates to 72 and the text shows 72BPM.
                helper.getView<HeartRateProgressView>(R.id.pv).setAnimation(heartRate.heartRate!!.toInt())
                helper.getView<TextView>(R.id.heart_rate_tv).text = "${heartRate.heartRate}BPM"
            }
            // This fallback text shows 0BPM but does not animate the progress view.
            if (!number) {
                helper.getView<TextView>(R.id.heart_rate_tv).text = "0BPM"
            }
            // Unlike the current reading, the last value and the change are passed unformatted,
            // with no unit added.
            helper.setText(
                R.id.last_heart_rate,
                HtmlCompat.fromHtml(
                    String.format(
                        context.getString(R.string.two_placeholder),
                        Color.parseColor("#404449"),
                        heartRate.lastHeartRate,
                        Color.parseColor("#8D969D"),
                        "上一次心率"
                    ), HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS
                )
            ).setText(
                R.id.last_change,
                HtmlCompat.fromHtml(
                    String.format(
                        context.getString(R.string.two_placeholder),
                        Color.parseColor("#404449"),
                        heartRate.lastChange,
                        Color.parseColor("#8D969D"),
                        "较上次变化"
                    ), HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS
                )
            )
        }
    }
}
