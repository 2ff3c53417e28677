package com.fenrarex.jjyl.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.RiskEventListEntity

/**
 * Pages through risk events, showing the alert time plus the event type and status text. The
 * unread mark is visible only while processStatus is 0, and LoadMoreModule adds paging.
 */
class EmergencyListAdapter : BaseQuickAdapter<RiskEventListEntity.RiskEvent, BaseViewHolder>(R.layout.item_system_notification), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: RiskEventListEntity.RiskEvent) {
        holder.setText(R.id.notification_time_tv, item.alertTime)
            .setText(R.id.content_tv, "${item.eventTypeString}  ${item.eventStatusString}")
            .setGone(R.id.unread_iv, item.processStatus != 0)
    }
}
