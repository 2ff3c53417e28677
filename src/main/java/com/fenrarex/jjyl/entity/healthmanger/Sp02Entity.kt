/*
 * Wraps one user's blood-oxygen records and user id as a single multi-type list row; the row type
 * is 3 unless a caller passes another.
 */
package com.fenrarex.jjyl.entity.healthmanger

import com.fenrarex.jjyl.util.MultiItemEntity

/**
 *  血氧 3
 */
class Sp02Entity(val sp02: List<HealthMangerEntity.BloodOxygen>, val currentUserId: String, private val itemType: Int = 3) : MultiItemEntity {
    override fun getItemType(): Int {
        return itemType
    }
}
