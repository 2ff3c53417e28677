/*
 * Holds recommended foods in a class that is itself an ArrayList of item records, so it is used as
 * a plain list.
 */
package com.fenrarex.jjyl.entity

class RecommendedDietEntity : ArrayList<RecommendedDietEntity.RecommendedDietEntityItem>() {
    /**
     * Nutrient and intake values stay strings; foodId is the only numeric field and is separate
     * from the string id.
     */
    data class RecommendedDietEntityItem(
        val calories: String,
        val carbohydrate: String,
        val category: String,
        val cautiousCrowd: String,
        val fat: String,
        val intake: String,
        val foodId: Int,
        val id: String,
        val name: String,
        val protein: String,
        val thumbImageUrl: String
    )
}
