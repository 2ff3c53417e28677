/*
 * Mutable home record whose every field has a default, so it can be built empty and then filled
 * in. @Parcelize makes it Parcelable so it can be passed in a Bundle. lat and lon are strings;
 * roomNo and homeId may be null.
 */
package com.fenrarex.jjyl.entity.family

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class HomeInfoEntity(
    var name: String = "",
    var havePet: Int = 0,
    var createUserId: String = "",
    var detaAddress: String = "",
    var geoName: String = "",
    var province: String = "",
    var provinceId: String = "",
    var city: String = "",
    var cityId: String = "",
    var area: String = "",
    var areaId: String = "",
    var lat: String = "",
    var lon: String = "",
    var roomNo: String? = null,
    var phone: String = "",
    var status: Int = 0,
    var homeId: Long? = null
) : Parcelable
