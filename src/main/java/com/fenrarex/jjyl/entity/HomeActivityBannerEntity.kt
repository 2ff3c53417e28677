/*
 * Holds a list of activity banner items, each a data class that Android can pass between
 * components in a Parcel by writing its six fields in a fixed order and reading them back in that
 * same order.
 */
package com.fenrarex.jjyl.entity

import android.os.Parcel
import android.os.Parcelable

class HomeActivityBannerEntity : ArrayList<HomeActivityBannerEntity.HomeActivityBannerEntityItem>() {
    data class HomeActivityBannerEntityItem(
        val activityContent: String,
        val activityCover: String,
        val activityName: String,
        val endTime: String,
        val id: Int,
        val startTime: String
    ): Parcelable {
        /**
         * Reads the fields in exactly the order writeToParcel writes them, so reordering either
         * side shifts every value; the !! throws NullPointerException if a string read back is
         * null.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!
        )

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(activityContent)
            parcel.writeString(activityCover)
            parcel.writeString(activityName)
            parcel.writeString(endTime)
            parcel.writeInt(id)
            parcel.writeString(startTime)
        }

        /**
         * Named CREATOR because Android looks up a Parcelable's creator by that static field name;
         * newArray only allocates null slots for the framework to fill.
         */
        companion object CREATOR : Parcelable.Creator<HomeActivityBannerEntityItem> {
            override fun createFromParcel(parcel: Parcel): HomeActivityBannerEntityItem {
                return HomeActivityBannerEntityItem(parcel)
            }

            override fun newArray(size: Int): Array<HomeActivityBannerEntityItem?> {
                return arrayOfNulls(size)
            }
        }

    }
}
