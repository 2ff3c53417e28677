/*
 * Holds one food entry: image, name, weight, nutrient strings and foodId.
 */
package com.fenrarex.jjyl.entity

data class AddDietInfoEntity(
    val foodImage: String,
    val foodName: String,
    val calories: String,
    val carbohydrates: String,
    val fat: String,
    val foodId: Int,
    val foodWeight: String,
    val protein: String
)
