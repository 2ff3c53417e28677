/*
 * Binds a comment list row with the commenter's name, comment text, time and avatar, loading the
 * avatar with Glide only when a URL is present.
 */
package com.fenrarex.jjyl.adapter

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.homeservice.HomeServiceOrderInfoEntity
import de.hdodenhof.circleimageview.CircleImageView

class HomeServiceOrderCommentAdapter(layoutResId: Int = R.layout.item_home_service_comment_layout) : BaseQuickAdapter<HomeServiceOrderInfoEntity.Rate, BaseViewHolder>(layoutResId) {
    override fun convert(
        holder: BaseViewHolder,
        item: HomeServiceOrderInfoEntity.Rate
    ) {
        holder.setText(R.id.commenter_name_tv,item.rateName).setText(R.id.commenter_des_tv,"评价内容：${item.rateMessage}")
            .setText(R.id.comment_time_tv,item.rateTime)

        // A null or blank URL cancels any Glide request on the recycled avatar view and empties
        // it, so an earlier row's image can neither stay nor arrive late.
        if (item.rateUserHeadUrl?.isNotBlank() == true){
            Glide.with(context).load(item.rateUserHeadUrl)
                .into(holder.itemView.findViewById<CircleImageView>(R.id.commenter_avatar_iv))
        } else {
            val avatarIv = holder.itemView.findViewById<CircleImageView>(R.id.commenter_avatar_iv)
            Glide.with(context).clear(avatarIv)
            avatarIv.setImageDrawable(null)
        }


    }
}
