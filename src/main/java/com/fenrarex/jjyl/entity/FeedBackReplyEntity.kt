/*
 * Carries feedback reply rows and a total count held as a string; a row's userType is 0 unless a
 * value is passed.
 */
package com.fenrarex.jjyl.entity

data class FeedBackReplyEntity(
    val rows: List<Row>,
    val total: String
) {
    data class Row(
        val feedbackId: String,
        val replyContent: String,
        val replyTime: String,
        val userType: Int=0,
    )
}
