package com.fenrarex.jjyl.entity

/**
 * @Description:设备预警
 */
data class DeviceEmergencyListEntity(
    val createTime: String,
    val readFlag: String,
    val warningInfo: String
)
