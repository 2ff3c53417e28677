package com.fenrarex.jjyl.entity

import com.chad.library.adapter.base.entity.SectionEntity

/**
 * A row with a mealTime is the meal's title row; food rows leave it empty.
 */
data class EveryMealRecordInfoEntity(
    val mealTime: String,
    val foodId: String? = null,
    val totalCalories: String,
    val foodImage: String? = null,
    val calories: String? = null,
    val foodName: String? = null,
    val foodWeight: String? = null
) : SectionEntity {
    override val isHeader: Boolean get() = mealTime.isNotEmpty()
}
