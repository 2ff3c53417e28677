/*
 * Holds a risk id and its event source as a Parcelable value; the Parcel constructor reads the two
 * strings in the same order writeToParcel writes them, and CREATOR rebuilds instances from a
 * Parcel.
 */
package com.fenrarex.jjyl.ui.security

import android.os.Parcel
import android.os.Parcelable

data class RiskEvent(val riskId:String,val eventSource:String): Parcelable {
    /**
     * Both reads use !!, so a null string in the parcel throws NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(riskId)
        parcel.writeString(eventSource)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<RiskEvent> {
            override fun createFromParcel(parcel: Parcel): RiskEvent {
                return RiskEvent(parcel)
            }

            override fun newArray(size: Int): Array<RiskEvent?> {
                return arrayOfNulls(size)
            }
        }
    }

}
