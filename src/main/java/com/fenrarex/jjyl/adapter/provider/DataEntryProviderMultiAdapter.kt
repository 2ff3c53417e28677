/*
 * Multi-type list adapter for health data entry: rows with id 7 use the blood-pressure provider
 * (type 0), and every other id uses the common provider (type 1).
 */
package com.fenrarex.jjyl.adapter.provider

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.fenrarex.jjyl.entity.HealthModuleEntity

class DataEntryProviderMultiAdapter : BaseProviderMultiAdapter<HealthModuleEntity.ChartType>() {
    init {
        //添加Provider进行数据绑定
        addItemProvider(DataEntryBloodPressureItemProvider())
        addItemProvider( DataEntryCommonItemProvider())
    }

    override fun getItemType(data: List<HealthModuleEntity.ChartType>, position: Int): Int =
        when (data[position].id) {
            7 -> 0
            else ->1
        }
}
