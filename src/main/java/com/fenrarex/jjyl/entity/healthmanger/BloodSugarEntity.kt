/*
 * Wraps a single blood sugar record with the current user id as a multi-type item.
 */
package com.fenrarex.jjyl.entity.healthmanger

import com.fenrarex.jjyl.util.MultiItemEntity

/**
 *  血糖 2
 */
class BloodSugarEntity (val bloodSugar : HealthMangerEntity.BloodSugar, val currentUserId:String, private val itemType: Int = 2) : MultiItemEntity {
    /**
     * Returns 2 unless the constructor was given another type.
     */
    override fun getItemType(): Int {
        return itemType
    }
}
