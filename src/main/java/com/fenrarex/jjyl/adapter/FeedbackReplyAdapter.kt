package com.fenrarex.jjyl.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.FeedBackReplyEntity

/**
 * Shows a feedback conversation in which each reply is prefixed as coming from customer service
 * when userType is 1 and as the user's own otherwise, with the reply time below it.
 */
class FeedbackReplyAdapter :
    BaseQuickAdapter<FeedBackReplyEntity.Row, BaseViewHolder>(R.layout.item_feedback_layout) {
    override fun convert(holder: BaseViewHolder, item: FeedBackReplyEntity.Row) {
        holder.setText(R.id.content_tv, "${if (item.userType == 1) "客服" else "我"}：${item.replyContent}")
            .setText(R.id.time_tv, item.replyTime)
    }
}
