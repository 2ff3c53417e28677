/*
 * Wraps one ClockInShareEntity sleep record as a list row of type 5.
 */
package com.fenrarex.jjyl.entity.shareprovider

import com.fenrarex.jjyl.util.MultiItemEntity

class SleepEntity(val sleeping: ClockInShareEntity.Sleeping) : MultiItemEntity {
    override fun getItemType(): Int = 5
}
