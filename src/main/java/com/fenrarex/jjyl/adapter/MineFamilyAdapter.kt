package com.fenrarex.jjyl.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.family.HomeListEntity

/**
 * Lists the user's families with their member count, which is 0 when users is null, and a
 * pending-invitation label only while status is 0.
 */
class MineFamilyAdapter : BaseQuickAdapter<HomeListEntity, BaseViewHolder>(R.layout.item_name_value_layout) {
    override fun convert(holder: BaseViewHolder, item: HomeListEntity) {
        holder.setText(R.id.name_tv, item.homeName)
            .setText(R.id.time_tv, "${item.users?.size ?: 0}位成员")
            .setText(R.id.value_tv, if (item.status == 0) "待确认邀请" else "")
    }
}
