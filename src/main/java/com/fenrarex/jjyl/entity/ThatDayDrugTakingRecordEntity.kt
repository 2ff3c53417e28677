/*
 * Models one day's medication-taking records as a list of items, each holding a nested list of
 * drug details, and lets both levels pass through Android Parcels. Each level writes its fields in
 * a fixed order in writeToParcel and reads them back in the same order in its Parcel constructor,
 * which its CREATOR companion calls. An item writes its drug list as a count followed by each
 * detail's fields in place, so writer and reader must agree on that layout. The outer list class
 * extends ArrayList only and does not implement Parcelable itself.
 */
package com.fenrarex.jjyl.entity

import android.os.Parcel
import android.os.Parcelable

class ThatDayDrugTakingRecordEntity : ArrayList<ThatDayDrugTakingRecordEntity.ThatDayDrugTakingRecordEntityItem>() {
    data class ThatDayDrugTakingRecordEntityItem(
        val id: String,
        val lastReminder: String,
        val medicationDetailDtoList: List<MedicationDetailDto>,
        val medicationFrequency: String,
        val medicationId: String,
        val medicationTime: String,
        val reminders: Int,
        val state: Int,
        val userId: String
    ) : Parcelable {
        data class MedicationDetailDto(
            val drugId: String,
            val drugName: String,
            val drugNum: String,
            val drugSpecifications: String,
            val drugType: String,
            val drugUnit: String,
            val id: String
        ) : Parcelable {
            /**
             * Reads the seven strings in exactly the order writeToParcel writes them; a null
             * string in the parcel makes the !! throw NullPointerException.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )

            /**
             * This field order is the parcel layout, so reordering it without changing the Parcel
             * constructor shifts every value into the wrong property.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(drugId)
                parcel.writeString(drugName)
                parcel.writeString(drugNum)
                parcel.writeString(drugSpecifications)
                parcel.writeString(drugType)
                parcel.writeString(drugUnit)
                parcel.writeString(id)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<MedicationDetailDto> {
                override fun createFromParcel(parcel: Parcel): MedicationDetailDto {
                    return MedicationDetailDto(parcel)
                }

                override fun newArray(size: Int): Array<MedicationDetailDto?> {
                    return arrayOfNulls(size)
                }
            }
        }

        // The list is stored as its size followed by each item, without per-item null markers
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt().let { count ->
                ArrayList<MedicationDetailDto>(count).apply {
                    // Each detail consumes exactly the seven strings it wrote; with a count of 0
                    // the list stays empty and reading goes straight on to medicationFrequency.
                    repeat(count) { add(MedicationDetailDto.createFromParcel(parcel)) }
                }
            },
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(lastReminder)
            // The size goes first so the reader knows how many details to read before the next
            // string; for example, two details write 2 and then fourteen strings.
            parcel.writeInt(medicationDetailDtoList.size)
            for (dto in medicationDetailDtoList) {
                dto.writeToParcel(parcel, 0)
            }
            parcel.writeString(medicationFrequency)
            parcel.writeString(medicationId)
            parcel.writeString(medicationTime)
            parcel.writeInt(reminders)
            parcel.writeInt(state)
            parcel.writeString(userId)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android looks up the static CREATOR to rebuild items; newArray returns a null-filled
         * array of the requested size.
         */
        companion object CREATOR : Parcelable.Creator<ThatDayDrugTakingRecordEntityItem> {
            override fun createFromParcel(parcel: Parcel): ThatDayDrugTakingRecordEntityItem {
                return ThatDayDrugTakingRecordEntityItem(parcel)
            }

            override fun newArray(size: Int): Array<ThatDayDrugTakingRecordEntityItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
