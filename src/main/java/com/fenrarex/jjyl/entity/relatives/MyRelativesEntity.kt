/*
 * Holds concernMe and myConcerns, two nullable lists of RelativesInfoEntity.
 */
package com.fenrarex.jjyl.entity.relatives

data class MyRelativesEntity(
    val concernMe: List<RelativesInfoEntity>?,
    val myConcerns: List<RelativesInfoEntity>?
)
