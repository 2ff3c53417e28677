/*
 * Alert payload whose fields are nullable and default to empty strings.
 */
package com.fenrarex.jjyl.entity

data class UploadAlarmInfoEntity(
    val alertContent: String? = "",
    val alertTime: String? = "",
    val deviceId: String? = "",
    val iconUrl: String? = ""
)
