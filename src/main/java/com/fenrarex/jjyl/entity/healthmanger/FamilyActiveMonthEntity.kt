/*
 * Holds one month's averages for activity, bed, rise, sleeping and awake times as strings.
 */
package com.fenrarex.jjyl.entity.healthmanger

data class FamilyActiveMonthEntity(

    val activeAvg: String,
    val avgBedTime: String,
    val avgRiseTime: String,
    val avgSleepingTime: String,
    val awakeTimes: String
)
