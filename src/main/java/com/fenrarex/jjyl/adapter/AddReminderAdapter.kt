/*
 * Lists the reminders added so far by event name and remind time in the shared added-info row;
 * delete_tv taps reach the child click listener.
 */
package com.fenrarex.jjyl.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.EventListEntity

class AddReminderAdapter : BaseQuickAdapter<EventListEntity.EventListEntityItem, BaseViewHolder>(R.layout.item_added_info_layout) {
    init {
        addChildClickViewIds(R.id.delete_tv)
    }

    override fun convert(holder: BaseViewHolder, item: EventListEntity.EventListEntityItem) {
        holder.setText(R.id.name_tv, item.eventName).setText(R.id.info_tv, item.remindTime)
    }
}
