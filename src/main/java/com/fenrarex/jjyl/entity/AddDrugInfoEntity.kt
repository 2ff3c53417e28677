/*
 * Holds one drug entry; its id, drugId, drugNum and drugUnit may be null.
 */
package com.fenrarex.jjyl.entity

data class AddDrugInfoEntity(
    val drugName: String,
    val drugId: Int?,
    val drugNum: Float?,
    val drugSpecifications: String,
    val drugType: String,
    val drugUnit: String?,
    val id: Int?
)
