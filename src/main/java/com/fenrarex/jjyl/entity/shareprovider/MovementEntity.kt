/*
 * Wraps one ClockInShareEntity movement record as a list row of type 6.
 */
package com.fenrarex.jjyl.entity.shareprovider

import com.fenrarex.jjyl.util.MultiItemEntity

class MovementEntity(val movement: ClockInShareEntity.Movement) : MultiItemEntity {
    override fun getItemType(): Int = 6
}
