/*
 * A page of device rows, each with image, model, make and name, plus a total.
 */
package com.fenrarex.jjyl.entity

data class HealthDeviceGroupEntity(
    val rows: List<Row>,
    val total: Int
) {
    data class Row(
        val deviceImg: String,
        val deviceModel: String,
        val deviceMake: String,
        val deviceName: String
    )
}
