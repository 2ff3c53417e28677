/*
 * Wraps blood pressure readings with the current user id as a multi-type list item.
 */
package com.fenrarex.jjyl.entity.healthmanger

import com.fenrarex.jjyl.util.MultiItemEntity

/**
 *  血压key 7
 */
class BloodPressureEntity (val bloodPressure : List<HealthMangerEntity.BloodPressure>, val currentUserId: String, private val itemType: Int = 7) : MultiItemEntity {
    /**
     * Returns 7 unless the constructor was given another type.
     */
    override fun getItemType(): Int {
        return itemType
    }

}
