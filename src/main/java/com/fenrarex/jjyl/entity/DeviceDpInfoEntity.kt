/*
 * The entity extends ArrayList, so it stands for a whole array of device data point items.
 */
package com.fenrarex.jjyl.entity

/**
 * @Description:设备数据点信息
 */
class DeviceDpInfoEntity : ArrayList<DeviceDpInfoEntity.DeviceDpInfoEntityItem>(){
    data class DeviceDpInfoEntityItem(
        val code: String,
        val dpId: Int,
        val name: String,
        val time: Long,
        val type: String,
        val value: String
    )
}
