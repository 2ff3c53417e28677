package com.fenrarex.jjyl.entity.healthmanger

/**
 * activeTime	总活动时间
 * awakeTimes	离床次数
 * bedTime	上床时间
 * createTime
 * riseTime	起床时间
 * sleepingTime	睡眠时间
 * userId	用户id
 */
data class FamilyActiveDayEntity(
    val activeTime: String,
    val awakeTimes: String?,
    val bedTime: String?,
    val createTime: String?,
    val riseTime: String?,
    val sleepingTime: String,
    val userId: String
)
