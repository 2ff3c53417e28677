/*
 * Wraps one user's temperature records and user id as a single multi-type list row; the row type
 * defaults to Constants.ChartViewType.TYPE_TEMPERATURE and can be replaced.
 */
package com.fenrarex.jjyl.entity.healthmanger

import com.fenrarex.jjyl.util.MultiItemEntity
import com.fenrarex.jjyl.app.Constants

/**
 *  体温 69
 */
class TemperatureEntity(val temperature: List<HealthMangerEntity.Temperature>, val currentUserId: String, private val itemType: Int = Constants.ChartViewType.TYPE_TEMPERATURE) : MultiItemEntity {
    override fun getItemType(): Int {
        return itemType
    }
}
