/*
 * Holds a list of alarm records, each with a name, type, time, status, device imei, user id and
 * one string field per weekday. Each record is an Android Parcelable so it can be passed through a
 * Parcel. writeToParcel writes the fields in a fixed sequence and CREATOR reads them back in that
 * same sequence, so the two must be changed together.
 */
package com.fenrarex.jjyl.entity.jiai

import android.os.Parcel
import android.os.Parcelable

/**
 * The outer list is a plain ArrayList and is not itself Parcelable; only its items are.
 */
class JiAiAlarmEntity: java.util.ArrayList<JiAiAlarmEntity.JiAiAlarmEntityItem>(){

    data class JiAiAlarmEntityItem(
        val alarmId: Int,
        val alarmType: String,
        val fri: String,
        val hmeUserId: Int,
        val id: Int,
        val imei: String,
        val mon: String,
        val name: String,
        val sat: String,
        val status: Int,
        val sun: String,
        val thur: String,
        val time: String,
        val tues: String,
        val wed: String
    ): Parcelable {

        /**
         * Ints and strings are interleaved here. A reader that takes the fields in a different
         * order would misread every later value.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(alarmId)
            parcel.writeString(alarmType)
            parcel.writeString(fri)
            parcel.writeInt(hmeUserId)
            parcel.writeInt(id)
            parcel.writeString(imei)
            parcel.writeString(mon)
            parcel.writeString(name)
            parcel.writeString(sat)
            parcel.writeInt(status)
            parcel.writeString(sun)
            parcel.writeString(thur)
            parcel.writeString(time)
            parcel.writeString(tues)
            parcel.writeString(wed)
        }

        /**
         * Returning 0 declares that the parcel holds no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<JiAiAlarmEntityItem> {
                // Fields are read in the same order writeToParcel writes them
                override fun createFromParcel(parcel: Parcel): JiAiAlarmEntityItem {
                    // Each readString result is forced non-null with !!, so a parcel holding a
                    // null at any string position throws NullPointerException.
                    return JiAiAlarmEntityItem(
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!
                    )
                }

                // The array starts filled with nulls for the caller to populate.
                override fun newArray(size: Int): Array<JiAiAlarmEntityItem?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
