/*
 * Pairs a list of weekly activity rows with an Int total count.
 */
package com.fenrarex.jjyl.entity.healthmanger

data class FamilyActiveWeekEntity(
    val rows: List<Row>,
    val total: Int
) {
    /**
     * sleepingTime and the three last averages for bed, rise and sleep are Double; the other
     * fields are String.
     */
    data class Row(

        val awakeTimes: String,
        val bedTime: String,
        val createTime: String,

        val lastActiveAvg: String,
        val lastAwakeCount: String,
        val lastBedAvg: Double,
        val lastRiseAvg: Double,
        val lastSleepAvg: Double,
        val riseTime: String,
        val sleepingTime: Double
    )
}
