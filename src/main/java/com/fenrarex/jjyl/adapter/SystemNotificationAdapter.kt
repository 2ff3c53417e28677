package com.fenrarex.jjyl.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.SystemNotificationEntity

/**
 * Lists system notifications with their time and text; the unread mark shows only while isRead is
 * 0.
 */
class SystemNotificationAdapter : BaseQuickAdapter<SystemNotificationEntity.Record, BaseViewHolder>(R.layout.item_system_notification) {
    override fun convert(holder: BaseViewHolder, item: SystemNotificationEntity.Record) {
        holder.setText(R.id.notification_time_tv, item.createTime)
            .setText(R.id.content_tv, item.content)
            .setGone(R.id.unread_iv, item.isRead != 0)
    }
}
