/*
 * Wraps one ClockInShareEntity weight record as a list row of type 2.
 */
package com.fenrarex.jjyl.entity.shareprovider

import com.fenrarex.jjyl.util.MultiItemEntity

class WeightEntity(val bodyWeight: ClockInShareEntity.BodyWeight) : MultiItemEntity {
    override fun getItemType(): Int = 2
}
