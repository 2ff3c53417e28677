package com.fenrarex.jjyl.entity

/**
 * 定位设备的实体类
 */

data class LocationDeviceEntity(
    val defaultDevice: String,
    val existWristBand: Boolean
)
