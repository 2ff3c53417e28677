/*
 * Wraps one user's sleep records and user id as a single row of a multi-type list; the row type is
 * 5 unless a caller passes another.
 */
package com.fenrarex.jjyl.entity.healthmanger

import com.fenrarex.jjyl.util.MultiItemEntity

/**
 *  睡眠 5
 */
class SleepEntity(val sleep: List<HealthMangerEntity.Sleeping>, val currentUserId: String, private val itemType: Int = 5) : MultiItemEntity {
    override fun getItemType(): Int {
        return itemType
    }
}
