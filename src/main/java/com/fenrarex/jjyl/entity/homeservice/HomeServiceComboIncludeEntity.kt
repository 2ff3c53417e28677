/*
 * One item inside a combo: image, name, frequency unit, frequency and times. It is Parcelable.
 */
package com.fenrarex.jjyl.entity.homeservice

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class HomeServiceComboIncludeEntity(
    val comboImg: String,
    val itemName: String,
    val frequencyUnit: String,
    val frequency: Int,
    val times: Int
) : Parcelable
