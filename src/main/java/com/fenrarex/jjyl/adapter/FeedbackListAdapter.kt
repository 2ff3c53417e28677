package com.fenrarex.jjyl.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.FeedbackListEntity

/**
 * Lists submitted feedback with its text and time, followed by a replied label when replyType is 1
 * and a waiting label otherwise.
 */
class FeedbackListAdapter :
    BaseQuickAdapter<FeedbackListEntity.Row, BaseViewHolder>(R.layout.item_feedback_layout) {
    override fun convert(holder: BaseViewHolder, item: FeedbackListEntity.Row) {
        holder.setText(R.id.content_tv, item.content)
            .setText(R.id.time_tv, "${item.feedbackTime}  ${if (item.replyType == 1) "已回复" else "待回复"}")
    }
}
