/*
 * Carries feedback rows, each with its text, time, id, image URL list and reply type, plus a total
 * count held as a string.
 */
package com.fenrarex.jjyl.entity

data class FeedbackListEntity(
    val rows: List<Row>,
    val total: String
) {
    data class Row(
        val content: String,
        val feedbackTime: String,
        val id: String,
        val imgUrl: List<String>,
        val replyType: Int
    )
}
