/*
 * A page of food rows with a total; the rows carry a string id and a separate integer foodId.
 */
package com.fenrarex.jjyl.entity

data class DietCategoryDetailEntity(
    val rows: List<Row>,
    val total: Int
) {
    /**
     * Nutrients are per 100 g.
     */
    data class Row(
        val id: String,
        val name: String,
        val calories: String,
        val thumbImageUrl: String,
        val carbohydrate: String,
        val fat: String,
        val foodId: Int,
        val protein: String
    )
}
