package com.fenrarex.jjyl.entity.relatives

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * id is the relation id, userId the relative's own user id. sn carries a device serial number
 * typed in for this relative.
 */
@Parcelize
data class RelativesInfoEntity(
    val id: Int = 0,
    @get:JvmName("userId") val userId: String = "",
    val nickName: String = "",
    val headImage: String = "",
    var checked: Boolean = false,
    val relation: String = "",
    val relationCode: Int = 0,
    val phone: String? = null,
    val addDate: String? = null,
    var sn: String = ""
) : Parcelable {
    fun getUserId() = userId
}
