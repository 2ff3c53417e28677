package com.fenrarex.jjyl.adapter

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.relatives.RelativesInfoEntity

/**
 * Lists relatives to choose from with avatar, nickname and relation, marking the entry whose
 * checked flag is true with the current label.
 */
class SelectRelativeAdapter : BaseQuickAdapter<RelativesInfoEntity, BaseViewHolder>(R.layout.item_family_member_layout) {
    override fun convert(holder: BaseViewHolder, item: RelativesInfoEntity) {
        Glide.with(context).load(item.headImage).placeholder(R.mipmap.default_head_img).into(holder.getView(R.id.avatar_iv))
        holder.setText(R.id.name_tv, item.nickName).setText(R.id.info_tv, item.relation)
            .setText(R.id.value_tv, if (item.checked) "当前" else "")
    }
}
