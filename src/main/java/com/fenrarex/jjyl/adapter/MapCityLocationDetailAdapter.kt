/*
 * Lists recorded path points, each row showing addDetail and locateTime formatted by DateUtils
 * with the pattern "MM-dd HH:mm". The time view id comes from com.sdk.cp.R rather than this app's
 * R, so the row layout has to contain that id.
 */
package com.fenrarex.jjyl.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.MapPathEntity
import com.fenrarex.jjyl.util.DateUtils

class MapCityLocationDetailAdapter @JvmOverloads constructor(layoutResId:Int = R.layout.item_map_city_location_detail_layout):
    BaseQuickAdapter<MapPathEntity.MapPathEntityItem,BaseViewHolder> (layoutResId),LoadMoreModule{
    override fun convert(
        holder: BaseViewHolder,
        item: MapPathEntity.MapPathEntityItem
    ) {
        holder.setText(R.id.location_name,item.addDetail)
            .setText(com.sdk.cp.R.id.time, DateUtils.dateFormat(item.locateTime,"MM-dd HH:mm"))
    }
}
