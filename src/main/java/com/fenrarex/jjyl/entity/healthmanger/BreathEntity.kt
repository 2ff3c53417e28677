/*
 * Wraps breath readings with the current user id as a multi-type list item.
 */
package com.fenrarex.jjyl.entity.healthmanger

import com.fenrarex.jjyl.util.MultiItemEntity

/**
 *  呼吸 131
 */
class BreathEntity (val breath :  List<HealthMangerEntity.Breath>, val currentUserId: String, private val itemType: Int = 131) : MultiItemEntity {
    /**
     * Returns 131 unless the constructor was given another type.
     */
    override fun getItemType(): Int {
        return itemType
    }
}
