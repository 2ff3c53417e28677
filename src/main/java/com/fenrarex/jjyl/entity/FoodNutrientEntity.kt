/*
 * Holds one day's meal record: food items for breakfast, lunch and dinner, an optional summary
 * object per meal, calorie figures and timestamps. Every quantity, including calories and weights,
 * is a String, so callers must parse it before doing arithmetic. The classes carry no behaviour,
 * and being data classes they compare, hash and copy by their fields.
 */
package com.fenrarex.jjyl.entity

/**
 * The three ca* fields default to null and may be left out when constructing, so readers must
 * null-check them. The meal lists are non-null but may be empty.
 */
data class FoodNutrientEntity(
    val breakfast: List<Breakfast>,
    val caBreakfast: CaBreakfast? = null,
    val caDinner: CaDinner? = null,
    val caLunch: CaLunch? = null,
    val caloriesEatenToday: String,
    val createTime: String,
    val dinner: List<Dinner>,
    val id: String,
    val lunch: List<Lunch>,
    val modifyTime: String,
    val recommendedCalories: String
) {
    /**
     * Breakfast, Lunch and Dinner have identical fields but are separate types, so moving an item
     * between meal lists means copying it field by field.
     */
    data class Breakfast(
        val calories: String,
        val carbohydrates: String,
        val fat: String,
        val foodId: String,
        val foodImage: String,
        val foodName: String,
        val foodWeight: String,
        val id: String,
        val protein: String
    )

    /**
     * CaBreakfast, CaLunch and CaDinner share one shape: each of four nutrient Strings has two
     * Boolean flags beside it.
     */
    data class CaBreakfast(
        val calNus: Boolean,
        val calOol: Boolean,
        val calories: String,
        val carbohydrates: String,
        val cdNus: Boolean,
        val cdOol: Boolean,
        val fat: String,
        val fatNus: Boolean,
        val fatOol: Boolean,
        val prNus: Boolean,
        val prOol: Boolean,
        val protein: String
    )

    data class CaDinner(
        val calNus: Boolean,
        val calOol: Boolean,
        val calories: String,
        val carbohydrates: String,
        val cdNus: Boolean,
        val cdOol: Boolean,
        val fat: String,
        val fatNus: Boolean,
        val fatOol: Boolean,
        val prNus: Boolean,
        val prOol: Boolean,
        val protein: String
    )

    data class CaLunch(
        val calNus: Boolean,
        val calOol: Boolean,
        val calories: String,
        val carbohydrates: String,
        val cdNus: Boolean,
        val cdOol: Boolean,
        val fat: String,
        val fatNus: Boolean,
        val fatOol: Boolean,
        val prNus: Boolean,
        val prOol: Boolean,
        val protein: String
    )

    /**
     * Same fields as Breakfast.
     */
    data class Dinner(
        val calories: String,
        val carbohydrates: String,
        val fat: String,
        val foodId: String,
        val foodImage: String,
        val foodName: String,
        val foodWeight: String,
        val id: String,
        val protein: String
    )

    /**
     * Same fields as Breakfast.
     */
    data class Lunch(
        val calories: String,
        val carbohydrates: String,
        val fat: String,
        val foodId: String,
        val foodImage: String,
        val foodName: String,
        val foodWeight: String,
        val id: String,
        val protein: String
    )
}
