/*
 * A page of article rows together with a total count.
 */
package com.fenrarex.jjyl.entity

data class ArticleEntity(
    val rows: List<Row>,
    val total: Int
) {
    /**
     * id defaults to 0, and url and voiceUrl to null, for callers that leave them out.
     */
    data class Row(
        val title: String,
        val readNumber: Int,
        val source: String,
        val createTime: String,
        val introduction: String,
        val coverUrl: String,
        val id: Long = 0,
        val url: String? = null,
        val voiceUrl: String? = null
    )
}
