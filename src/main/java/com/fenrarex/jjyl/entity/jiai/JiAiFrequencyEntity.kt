/*
 * Five non-null integer fields tied to hmeUserId and a record id.
 */
package com.fenrarex.jjyl.entity.jiai

data class JiAiFrequencyEntity(
    val blood:Int,
    val heart:Int,
    val heat:Int,
    val hmeUserId:Int,
    val id:Int,
)
