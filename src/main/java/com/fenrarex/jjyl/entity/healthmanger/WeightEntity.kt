/*
 * Wraps one user's weight records and user id as a single multi-type list row; the row type is 4
 * unless a caller passes another.
 */
package com.fenrarex.jjyl.entity.healthmanger

import com.fenrarex.jjyl.util.MultiItemEntity

/**
 *  体重 4
 */
class WeightEntity(val bodyWeight: List<HealthMangerEntity.BodyWeight>, val currentUserId: String, private val itemType: Int = 4) : MultiItemEntity {
    override fun getItemType(): Int {
        return itemType
    }
}
