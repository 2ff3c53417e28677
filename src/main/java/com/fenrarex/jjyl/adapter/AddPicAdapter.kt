/*
 * Shows picked images with Glide, using compressPath when it is set and the original path when it
 * is null.
 */
package com.fenrarex.jjyl.adapter

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.luck.picture.lib.entity.LocalMedia
import com.fenrarex.jjyl.R

class AddPicAdapter : BaseQuickAdapter<LocalMedia, BaseViewHolder>(R.layout.item_add_pic_layout) {
    override fun convert(holder: BaseViewHolder, item: LocalMedia) {
        Glide.with(context).load(item.compressPath ?: item.path).into(holder.getView(R.id.iv))
    }
}
