/*
 * Models a page of service packages, with total carried alongside the rows. Each row is Parcelable
 * so it can be passed between Android components.
 */
package com.fenrarex.jjyl.entity.homeservice

import android.os.Parcel
import android.os.Parcelable

data class HomeServicePackageListEntity(
    val rows: List<Row>,
    val total: Int
) {
    data class Row(
        val avgScore: String="",
        val comboName: String="",
        val cost: String="",
        val orderSum: Int=-1,
        val serviceImage: String="",
        val serviceName: String="",
        val sysId: Int=-1,
        var serviceId: Int=-1//自定义serviceId 默认-1
    ):Parcelable {
        /**
         * Reads fields in exactly the order writeToParcel writes them, so reordering either side
         * assigns values to the wrong fields. Each string read is asserted non-null and throws if
         * that slot holds null.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            ) {
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(avgScore)
            parcel.writeString(comboName)
            parcel.writeString(cost)
            parcel.writeInt(orderSum)
            parcel.writeString(serviceImage)
            parcel.writeString(serviceName)
            parcel.writeInt(sysId)
            // serviceId is written last, so a value set on the var after construction survives the
            // parcel round trip.
            parcel.writeInt(serviceId)
        }

        /**
         * Android finds this object by the name CREATOR when it rebuilds rows or arrays of rows
         * from a parcel.
         */
        companion object CREATOR : Parcelable.Creator<Row> {
            override fun createFromParcel(parcel: Parcel): Row {
                return Row(parcel)
            }

            override fun newArray(size: Int): Array<Row?> {
                return arrayOfNulls(size)
            }
        }
    }
}
