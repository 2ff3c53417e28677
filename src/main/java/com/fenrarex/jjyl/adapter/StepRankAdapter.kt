package com.fenrarex.jjyl.adapter

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.healthmanger.StepRankEntity

/**
 * Shows the step ranking with avatar, name, place and step count; for example, rank 3 with 8000
 * steps shows as 第3名 and 8000步.
 */
class StepRankAdapter : BaseQuickAdapter<StepRankEntity.RankInfo, BaseViewHolder>(R.layout.item_family_member_layout) {
    override fun convert(holder: BaseViewHolder, item: StepRankEntity.RankInfo) {
        Glide.with(context).load(item.headImg).placeholder(R.mipmap.default_head_img).into(holder.getView(R.id.avatar_iv))
        holder.setText(R.id.name_tv, item.userName).setText(R.id.info_tv, "第${item.stepRank}名")
            .setText(R.id.value_tv, "${item.stepCount}步")
    }
}
