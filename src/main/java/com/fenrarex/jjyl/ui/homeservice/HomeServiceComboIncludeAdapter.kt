/*
 * Binds one included item of a combo per row: Glide loads comboImg into the icon, itemName fills
 * the name, and the two count texts are built by string concatenation.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.homeservice.HomeServiceComboIncludeEntity

class HomeServiceComboIncludeAdapter(layoutResId: Int = R.layout.item_home_service_combo_include_layout) :
    BaseQuickAdapter<HomeServiceComboIncludeEntity, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: HomeServiceComboIncludeEntity) {
        Glide.with(context)
            .load(item.comboImg)
            .into(holder.itemView.findViewById<ImageView>(R.id.combo_icon))
        holder.itemView.findViewById<TextView>(R.id.name_tv).text = item.itemName

        // frequencyUnit is placed before frequency with no separator, so a unit followed by 2 is
        // rendered as the unit then 2, between the fixed prefix and suffix.
        holder.itemView.findViewById<TextView>(R.id.period_tv).text =
            "每" + item.frequencyUnit + item.frequency + "次"
        // times is appended as-is after the x prefix, so a times of 3 shows x3 followed by the
        // suffix.
        holder.itemView.findViewById<TextView>(R.id.period_des_tv).text = "x" + item.times + "次"
    }
}
