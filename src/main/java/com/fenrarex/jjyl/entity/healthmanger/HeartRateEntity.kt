/*
 * Wraps heart rate readings and a user id; getItemType returns itemType, which is 6 by default.
 */
package com.fenrarex.jjyl.entity.healthmanger

import com.fenrarex.jjyl.util.MultiItemEntity

class HeartRateEntity(
    val heartRate: List<HealthMangerEntity.HeartRate>,
    val currentUserId:String,
    private val itemType: Int=6
) : MultiItemEntity { override fun getItemType() = itemType }
