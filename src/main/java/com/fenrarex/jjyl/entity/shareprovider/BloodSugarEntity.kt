/*
 * Wraps one ClockInShareEntity blood-sugar record as a list row of type 7.
 */
package com.fenrarex.jjyl.entity.shareprovider

import com.fenrarex.jjyl.util.MultiItemEntity

class BloodSugarEntity(val bloodSugar: ClockInShareEntity.BloodSugar) : MultiItemEntity {
    override fun getItemType(): Int = 7
}
