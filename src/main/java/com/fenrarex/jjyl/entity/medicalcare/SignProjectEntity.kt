/*
 * Data record whose fields are read-only except checked, which defaults to false and can be
 * changed after construction.
 */
package com.fenrarex.jjyl.entity.medicalcare

data class SignProjectEntity(
    val conten: String,
    val id: Int,
    val money: String,
    val project: String,
    val sort: Int,
    val targe: String,
    val type: Int,
    val url: String,
    var checked: Boolean = false
)
