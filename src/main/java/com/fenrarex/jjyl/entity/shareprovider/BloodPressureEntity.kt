/*
 * Wraps one ClockInShareEntity blood-pressure record as a list row of fixed type 1.
 */
package com.fenrarex.jjyl.entity.shareprovider

import com.fenrarex.jjyl.util.MultiItemEntity

class BloodPressureEntity(val bloodPressure: ClockInShareEntity.BloodPressure) : MultiItemEntity {
    override fun getItemType(): Int = 1
}
