/*
 * Movement summary: step, mileage and calorie strings, an optional active time, and a step rank.
 */
package com.fenrarex.jjyl.entity.healthmanger

data class MovementEntity(
    val stepCount: String,
    val mileage: String,
    val burnCalories: String,
    val todayActiveTime: String?,
    val stepRank: Int
)
