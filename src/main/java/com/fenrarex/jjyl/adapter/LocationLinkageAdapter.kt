/*
 * Each row shows the item's districtName and its sort key in upper case, so "b" becomes "B".
 * LoadMoreModule adds the list library's load-more support to this adapter.
 */
package com.fenrarex.jjyl.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.LocationLinkageEntity

class LocationLinkageAdapter @JvmOverloads constructor(layoutResId: Int = R.layout.item_location_linkage_layout)
    :BaseQuickAdapter<LocationLinkageEntity.LocationLinkageEntityItem,BaseViewHolder>(layoutResId),LoadMoreModule{
    override fun convert(
        holder: BaseViewHolder,
        item: LocationLinkageEntity.LocationLinkageEntityItem
    ) {
        holder.setText(R.id.location_name,item.districtName)
            .setText(R.id.sort,item.sort.toUpperCase())
    }
}
