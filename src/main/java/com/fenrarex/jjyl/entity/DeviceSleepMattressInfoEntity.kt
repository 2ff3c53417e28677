package com.fenrarex.jjyl.entity

/**
 * @Description:睡眠床垫状态信息
 */
data class DeviceSleepMattressInfoEntity(
    val breathing: Int,
    val commandType: String,
    val deviceMode: String,
    val deviceSn: String,
    val deviceTime: String,
    val electricity: Int,
    val heartRate: Int,
    val id: Int,
    val status: String,
    val userId: String,
    val warningStatus: String?
)
