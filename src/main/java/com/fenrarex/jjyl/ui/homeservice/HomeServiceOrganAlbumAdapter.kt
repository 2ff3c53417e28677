package com.fenrarex.jjyl.ui.homeservice

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R

/**
 * Binds each URL string straight into the row's root view through Glide, with corners rounded to a
 * 10-pixel radius.
 */
class HomeServiceOrganAlbumAdapter @JvmOverloads constructor(layoutResId: Int = R.layout.item_home_service_organ_album) :
    BaseQuickAdapter<String, BaseViewHolder>(
        layoutResId
    ) {
    override fun convert(holder: BaseViewHolder, item: String) {
        // The cast requires the layout's root to be an ImageView.
        Glide.with(context)
            .load(item)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(10)))
            .into(holder.itemView as ImageView)
    }
}
