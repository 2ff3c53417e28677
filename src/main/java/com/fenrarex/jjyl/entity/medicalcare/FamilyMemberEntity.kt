/*
 * A list of family member records whose items can cross Android parcels; each item writes its
 * fields in one fixed order, and the creator reads them back in that same order.
 */
package com.fenrarex.jjyl.entity.medicalcare

import android.os.Parcel
import android.os.Parcelable

class FamilyMemberEntity : ArrayList<FamilyMemberEntity.FamilyMemberEntityItem>(){
    data class FamilyMemberEntityItem(var age:Int = 0,var phone:String = "",var cardId:String = "",
                                      var chrDisIds:String = "",var  sex:Int = 2,var name:String = "",
                                      var signRe:Int = 2,var  selectStatus:Boolean = false):Parcelable{
        override fun describeContents(): Int {
            return 0
        }

        /**
         * This write order must match the read order in createFromParcel, or values land in the
         * wrong fields.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(age)
            parcel.writeString(phone)
            parcel.writeString(cardId)
            parcel.writeString(chrDisIds)
            parcel.writeInt(sex)
            parcel.writeString(name)
            parcel.writeInt(signRe)
            // The flag travels as an int: 1 for true and 0 for false, decoded by comparing against
            // 0.
            parcel.writeInt(if (selectStatus) 1 else 0)
        }

        class Creator : Parcelable.Creator<FamilyMemberEntityItem> {
            override fun createFromParcel(parcel: Parcel): FamilyMemberEntityItem {
                // The !! on each string throws if that slot reads back as null.
                return FamilyMemberEntityItem(parcel.readInt(),parcel.readString()!!,
                    parcel.readString()!!,parcel.readString()!!,parcel.readInt(),
                    parcel.readString()!!,parcel.readInt(),parcel.readInt()!=0)
            }

            override fun newArray(size: Int): Array<FamilyMemberEntityItem?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which Android looks up by name when
             * rebuilding parcels.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<FamilyMemberEntityItem> = Creator()
        }
    }


}
