/*
 * Holds a phone number together with two long home identifiers.
 */
package com.fenrarex.jjyl.entity

data class TuYaRegisterEntity(
    val homeId: Long,
    val phone: String,
    val tuyaHomeId: Long
)
