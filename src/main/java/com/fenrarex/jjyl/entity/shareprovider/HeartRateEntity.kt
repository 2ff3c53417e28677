/*
 * Wraps one ClockInShareEntity heart-rate record as a list row of type 4.
 */
package com.fenrarex.jjyl.entity.shareprovider

import com.fenrarex.jjyl.util.MultiItemEntity

class HeartRateEntity(val heartRate: ClockInShareEntity.HeartRate) : MultiItemEntity {
    override fun getItemType(): Int = 4
}
