/*
 * Binds the same ArticleEntity rows as HealthInformationAdapter into the media layout, filling
 * title, read count, source and date and loading the cover through GlideRoundTransform, but sets
 * no introduction text; LoadMoreModule enables the library's paging footer.
 */
package com.fenrarex.jjyl.adapter

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.noober.background.view.BLImageView
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.ArticleEntity
import com.fenrarex.jjyl.util.GlideRoundTransform

class HealthInformationMediaAdapter(layoutResId: Int = R.layout.item_health_information_media_layout) :
    BaseQuickAdapter<ArticleEntity.Row, BaseViewHolder>(layoutResId),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ArticleEntity.Row) {
        // The read count is followed directly by the 查看 label, so readNumber 12 shows as "12查看",
        // and the date is cut at the first space of createTime.
        holder.setText(R.id.title, item.title).setText(
            R.id.look_number,
            item.readNumber.toString() + "查看"
        ).setText(R.id.type, "来源：" + item.source)
            .setText(R.id.time, item.createTime.split(" ").get(0))
        Glide.with(context).load(item.coverUrl).apply(RequestOptions.bitmapTransform(GlideRoundTransform()))
            .into(holder.itemView.findViewById<BLImageView>(R.id.iv))
    }

}
