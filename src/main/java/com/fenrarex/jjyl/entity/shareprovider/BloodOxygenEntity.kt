/*
 * Wraps one ClockInShareEntity blood-oxygen record as a list row of type 3.
 */
package com.fenrarex.jjyl.entity.shareprovider

import com.fenrarex.jjyl.util.MultiItemEntity

class BloodOxygenEntity(val bloodOxygen: ClockInShareEntity.BloodOxygen) : MultiItemEntity {
    override fun getItemType(): Int = 3
}
