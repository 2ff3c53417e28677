/*
 * Holds drug search results as a list of rows, each with generic and trade names, plus a total
 * count.
 */
package com.fenrarex.jjyl.entity

data class SearchDrugEntity(
    val rows: List<Row>,
    val total: Int
) {
    data class Row(
        val category: String,
        val id: Int,
        val nameGeneric: String,
        val nameTrade: String,
        val spec: String
    )
}
