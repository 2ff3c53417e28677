package com.fenrarex.jjyl.entity.healthmanger

import com.fenrarex.jjyl.util.MultiItemEntity

/**
 *  体温 0x45
 */
class TemperatureEntity(val temperature: List<HealthMangerEntity.Temperature>, val currentUserId: String, private val itemType: Int = 0x45) : MultiItemEntity {
    override fun getItemType(): Int {
        return itemType
    }
}
