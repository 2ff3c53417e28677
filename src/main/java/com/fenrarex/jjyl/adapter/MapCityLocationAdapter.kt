/*
 * Lists AMap POI items; each row's title joins cityName, adName and title with no separator, and
 * the second line shows the snippet. LoadMoreModule lets the list library page in more results.
 */
package com.fenrarex.jjyl.adapter

import com.amap.api.services.core.PoiItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrarex.jjyl.R

class MapCityLocationAdapter @JvmOverloads constructor(layoutResId:Int = R.layout.item_map_city_location_layout):
    BaseQuickAdapter<PoiItem,BaseViewHolder> (layoutResId),LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: PoiItem) {
        holder.setText(R.id.location_name,item.cityName+item.adName+item.title)
            .setText(R.id.location_details_tv,item.snippet)
    }
}
