/*
 * A page of HomeServiceOrderInfoEntity.Rate rows together with a total count.
 */
package com.fenrarex.jjyl.entity.homeservice

data class HomeServiceOrderCommentEntity(
    val rows: List<HomeServiceOrderInfoEntity.Rate>,
    val total: Int
)
