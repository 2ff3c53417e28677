package com.fenrarex.jjyl.entity

/**
 * The no-argument form is the "add device" placeholder row of the device list.
 */
data class BoundDeviceListEntity(
    val type: Int = -1,
    val id: Int = 0,
    val deviceSn: String = "",
    val deviceName: String = "",
    val deviceImg: String = "",
    val bindTime: String = "",
    val nickName: String? = null
)
