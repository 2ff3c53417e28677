/*
 * Binds each emergency record into the system-notification row layout, filling the time and
 * content fields from createTime and warningInfo. The unread marker is hidden on every bind, so
 * recycled rows never show it.
 */
package com.fenrarex.jjyl.ui.device

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.DeviceEmergencyListEntity

class DevicesEmergencyAdapter(layoutResId: Int = R.layout.item_system_notification) : BaseQuickAdapter<DeviceEmergencyListEntity, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: DeviceEmergencyListEntity) {
        holder.setText(R.id.notification_time_tv, item.createTime)
                .setText(R.id.content_tv, item.warningInfo)
        holder.setVisible(R.id.unread_iv,false);
    }
}
