/*
 * A relative's contact and home details: name, phone, an optional homeId, coordinates as strings,
 * region names with their ids, and an optional room number.
 */
package com.fenrarex.jjyl.entity.homeservice

data class HomeServiceRelativeDetailsEntity(
    val userName: String,
    val phone: String,
    val homeId: Long?,
    val homeLat: String,
    val homeLon: String,
    val detaAddress: String,
    val province: String,
    val provinceId: String,
    val city: String,
    val cityId: String,
    val area: String,
    val areaId: String,
    val roomNo: String?
)
