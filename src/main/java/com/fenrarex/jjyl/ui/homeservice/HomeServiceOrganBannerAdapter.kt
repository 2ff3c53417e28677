/*
 * Binds banner image strings in which one sentinel string, the one compared in convert, marks a
 * "more" tile. That tile shows a local drawable and reveals the banner_more_tv text, while every
 * other item is loaded as an image URL with the text hidden.
 */
package com.fenrarex.jjyl.ui.homeservice

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavik.comment.ext.view.gone
import com.torsavik.comment.ext.view.visible
import com.fenrarex.jjyl.R

class HomeServiceOrganBannerAdapter @JvmOverloads constructor(layoutResId: Int = R.layout.item_home_service_organ_banner) :
    BaseQuickAdapter<String, BaseViewHolder>(
        layoutResId
    ) {
    override fun convert(holder: BaseViewHolder, item: String) {
        // The match is on exact string content, so any item equal to the sentinel is drawn as the
        // "more" tile.
        if (item == "\u67e5\u770b\u66f4\u591a") {
            //“查看更多”项显示占位图和提示文字
            Glide.with(context).load(R.drawable.divider)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(10)))
                .into(holder.itemView.findViewById<ImageView>(R.id.banner_iv))
            holder.itemView.findViewById<TextView>(R.id.banner_more_tv).visible()
        } else {
            Glide.with(context).load(item)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(10)))
                .into(holder.itemView.findViewById<ImageView>(R.id.banner_iv))
            // Hiding is needed because a recycled holder may still show the text from an earlier
            // sentinel row.
            holder.itemView.findViewById<TextView>(R.id.banner_more_tv).gone()
        }
    }
}
