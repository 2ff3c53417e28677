package com.fenrarex.jjyl.adapter

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.family.HomeListEntity

/**
 * Shows family members with a Glide avatar, using default_head_img as the placeholder while
 * loading, plus name, phone and role text.
 */
class MineFamilyMemberAdapter : BaseQuickAdapter<HomeListEntity.Member, BaseViewHolder>(R.layout.item_family_member_layout) {
    override fun convert(holder: BaseViewHolder, item: HomeListEntity.Member) {
        Glide.with(context).load(item.headImage).placeholder(R.mipmap.default_head_img).into(holder.getView(R.id.avatar_iv))
        holder.setText(R.id.name_tv, item.name).setText(R.id.info_tv, item.phone).setText(R.id.value_tv, item.roleStr)
    }
}
