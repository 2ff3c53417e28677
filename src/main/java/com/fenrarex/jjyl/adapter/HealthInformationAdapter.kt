/*
 * Binds article rows into a list item showing title, read count, source, creation day,
 * introduction and a cover image. Implementing LoadMoreModule lets the library attach its
 * load-more footer, so further pages can be appended to this same adapter.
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

class HealthInformationAdapter(layoutResId: Int = R.layout.item_health_information_layout) :
    BaseQuickAdapter<ArticleEntity.Row, BaseViewHolder>(layoutResId),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ArticleEntity.Row) {
        holder.setText(R.id.title, item.title).setText(
            R.id.look_number,
            item.readNumber.toString() + "查看"
        ).setText(R.id.type, "来源：" + item.source)
            .setText(R.id.time, item.createTime.split(" ").get(0))
            .setText(R.id.introduction, item.introduction)
        Glide.with(context).load(item.coverUrl).apply(RequestOptions.bitmapTransform(GlideRoundTransform()))
            .into(holder.itemView.findViewById<BLImageView>(R.id.iv))
    }

}
