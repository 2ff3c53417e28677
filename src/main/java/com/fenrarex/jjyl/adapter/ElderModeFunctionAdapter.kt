/*
 * Binds each elder-mode function item to a row that shows its title and an icon loaded through
 * Glide.
 */
package com.fenrarex.jjyl.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.ElderModeFunctionItem

class ElderModeFunctionAdapter @JvmOverloads constructor(
    layoutResId: Int = R.layout.item_elder_mode_function
) : BaseQuickAdapter<ElderModeFunctionItem, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: ElderModeFunctionItem) {
        holder.setText(R.id.function_tv, item.title)
        // The Glide load replaces whatever image the recycled row showed with this item's iconRes,
        // so no icon carries over from a previous item.
        Glide.with(context).load(item.iconRes).into(holder.itemView.findViewById<ImageView>(R.id.function_iv))
    }
}
