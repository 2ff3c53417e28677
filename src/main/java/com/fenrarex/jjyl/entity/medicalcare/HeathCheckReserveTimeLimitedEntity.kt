/*
 * Immutable data record holding a time string, two integer fields and a message that may be null.
 */
package com.fenrarex.jjyl.entity.medicalcare

data class HeathCheckReserveTimeLimitedEntity(
    val message: String?,
    val number: Int,
    val time: String,
    val type: Int
)
