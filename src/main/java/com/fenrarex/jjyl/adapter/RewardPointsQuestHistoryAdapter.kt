package com.fenrarex.jjyl.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.RewardPointsQuestHistoryEntity

/**
 * Lists reward point history with type text, time and the score prefixed by a plus sign, so a
 * score of 5 shows as +5.
 */
class RewardPointsQuestHistoryAdapter : BaseQuickAdapter<RewardPointsQuestHistoryEntity.Row, BaseViewHolder>(R.layout.item_name_value_layout) {
    override fun convert(holder: BaseViewHolder, item: RewardPointsQuestHistoryEntity.Row) {
        holder.setText(R.id.name_tv, item.typeString).setText(R.id.time_tv, item.createTime).setText(R.id.value_tv, "+${item.score}")
    }
}
