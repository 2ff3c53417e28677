package com.fenrarex.jjyl.entity

/**
 * @Description:app升级
 */
data class CheckAppUpdateEntity(
    val apkUrl: String,
    val checkType: Boolean,
    val forceUpdate: Boolean,
    val newVersion: String,
    val updateDescription: String
)
