package com.fenrarex.jjyl.entity.medicalcare

import com.chad.library.adapter.base.entity.MultiItemEntity

data class DoctorConsultEntity(
    val rows: List<Row>,
    val total: Int
) {
    /**
     * type is the item type: patient 1 text, 3 voice, 5 image; doctor 0 and 2 text, 4 image.
     * audioTime is in milliseconds.
     */
    data class Row(
        val id: Int,
        val teamId: Int,
        val type: Int,
        val messageText: String,
        val messageUrl: String,
        val imageUrl: String,
        val audioTime: String?,
        val headImage: String?,
        val doctorHeadImage: String?
    ) : MultiItemEntity {
        override val itemType: Int get() = type
        val audioDurationString: String get() = "${(audioTime?.toLongOrNull() ?: 0) / 1000}\""
    }
}
