/*
 * A page of services with a mutable row list; only the HomeServiceInfo items are Parcelable, the
 * page wrapper is not.
 */
package com.fenrarex.jjyl.entity.homeservice

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

data class HomeServiceEntity(
    val rows: MutableList<HomeServiceInfo>,
    val total: Int
) {
    @Parcelize
    data class HomeServiceInfo(
        val id: Int,
        val serviceName: String,
        val serviceImg: String
    ) : Parcelable
}
