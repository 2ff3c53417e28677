/*
 * Binds each HealthDeviceGroupEntity.Row into one list item: Glide loads deviceImg into the
 * device_pic image, and device_name_tv and device_type get the row's model and make/name text.
 */
package com.fenrarex.jjyl.adapter

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.HealthDeviceGroupEntity

class HealthDeviceGroupAdapter(layoutResId: Int = R.layout.item_health_device_group_layout) :
    BaseQuickAdapter<HealthDeviceGroupEntity.Row, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: HealthDeviceGroupEntity.Row) {
        Glide.with(context).load(item.deviceImg).into(holder.itemView.findViewById<QMUIRadiusImageView>(R.id.device_pic))
        // device_type shows deviceMake and deviceName joined directly with no separator, so make
        // "A" and name "B" display as "AB".
        holder.setText(R.id.device_name_tv, item.deviceModel)
            .setText(R.id.device_type, item.deviceMake + item.deviceName)
    }

}
