/*
 * Holds activity records by extending ArrayList, so the entity itself is the list of items.
 */
package com.fenrarex.jjyl.entity.healthmanger

import java.util.ArrayList

/**
 * FamilyActiveEntity
 *  活动的数据
 */
class FamilyActiveEntity : ArrayList<FamilyActiveEntity.FamilyActiveEntityItem>(){
    /**
     * One record, with activity time, sleeping time and the last activity average as Double
     * values.
     */
    data class FamilyActiveEntityItem(
        val activeTime: Double,
        val createTime: String,
        val lastActiveAvg: Double,
        val sleepingTime: Double,
        val userId: String
    )
}
