/*
 * An ArrayList of doctors with name, title, team, description and photo URL. The items are
 * Parcelable, and teamId is their only mutable field.
 */
package com.fenrarex.jjyl.entity.medicalcare

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

class DoctorInfoEntity : ArrayList<DoctorInfoEntity.DoctorInfoEntityItem>() {
    @Parcelize
    data class DoctorInfoEntityItem(
        val memberName: String,
        val memberTitle: String,
        val teamName: String,
        val memberDes: String,
        val memberPhotoUrl: String,
        var teamId: Int
    ) : Parcelable
}
