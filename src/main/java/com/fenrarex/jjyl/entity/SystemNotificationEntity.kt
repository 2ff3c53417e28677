/*
 * Holds a paged set of system notification records with page count, size and total.
 */
package com.fenrarex.jjyl.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

data class SystemNotificationEntity(
    val pages: Int,
    val records: List<Record>,
    val size: Int,
    val total: Int
) {
    @Parcelize
    data class Record(
        val content: String,
        val createTime: String,
        val id: Long,
        var isRead: Int,
        val senderName: String,
        val senderPhone: String,
        val handleType: Int,
        val type: Int
    ) : Parcelable
}
