/*
 * Device data with a nullable bat, a url, a model, and a list of alert times with their content.
 */
package com.fenrarex.jjyl.entity

data class NBDeviceInfoEntity(
    val bat: Int?,
    val url: String,
    val deviceModel: String,
    val alertTime: List<AlertTime>
) {
    data class AlertTime(
        val time: String,
        val content: String
    )
}
