package com.fenrarex.jjyl.entity

/**
 * @Description:打卡天数
 */
data class ClockInDaysEntity(
    val days: List<String>,
    val state: Boolean
)
