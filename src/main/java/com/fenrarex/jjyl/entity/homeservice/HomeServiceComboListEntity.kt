/*
 * A page of HomeServiceComboEntity rows together with a total count.
 */
package com.fenrarex.jjyl.entity.homeservice

data class HomeServiceComboListEntity(
    val rows: List<HomeServiceComboEntity>,
    val total: Int
)
