/*
 * Device details; only bat is nullable, so it may be absent.
 */
package com.fenrarex.jjyl.entity.jiai

data class JiAiDeviceDetailsEntity(
    val bat:Int?,
    val imei:String,
    val message:Boolean,
    val model:String,
    val ringPhone:String,
    val warning:Boolean,
)
