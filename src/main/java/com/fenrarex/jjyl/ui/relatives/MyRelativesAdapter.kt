/*
 * Binds each relative's entry in a list row, writing the nickname and loading the head image into
 * a circular image view, or a default drawable when no image address exists.
 */
package com.fenrarex.jjyl.ui.relatives

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.relatives.RelativesInfoEntity

import de.hdodenhof.circleimageview.CircleImageView

class MyRelativesAdapter(layoutResId:Int = R.layout.item_my_relatives_layout) : BaseQuickAdapter<RelativesInfoEntity, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: RelativesInfoEntity) {
        holder.setText(R.id.relation_nickname_tv,item.nickName)
        val imgAddress = item.headImage
        // Exactly one of the two loads below runs, so a recycled row never keeps the previous
        // relative's picture; null and empty addresses both take the default-image branch.
        val imgAddressIsEmpty: Boolean = imgAddress.isNullOrEmpty()
        if (imgAddressIsEmpty.not()) {
            Glide.with(context).load(imgAddress)
                .into(holder.itemView.findViewById<CircleImageView>(R.id.relation_head_pic))
        }
        if (imgAddressIsEmpty) {
            Glide.with(context).load(R.mipmap.default_head_img).into(holder.itemView.findViewById<CircleImageView>(R.id.relation_head_pic))
        }
    }
}
