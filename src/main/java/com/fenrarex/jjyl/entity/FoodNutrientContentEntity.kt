package com.fenrarex.jjyl.entity

/**
 * Each nutrient amount is a String with no unit attached, so parse a value before summing or
 * comparing it.
 */
data class FoodNutrientContentEntity(
    val calcium: String,
    val cholesterol: String,//    胆固醇
    val copper: String,//    铜
    val fiberDietary: String,//    膳食 纤维
    val id: String,
    val iodine: String,//    碘
    val iron: String,//    铁
    val kalium: String,//    钾
    val lactoflavin: String,//    核黄素
    val magnesium: String,//    镁
    val manganese: String,//    锰
    val natrium: String,//    钠
    val niacin: String,//    烟酸
    val selenium: String,//    硒
    val thiamine: String,//    硫胺素
    val vitaminA: String,//    维生素A
    val vitaminC: String,//   维生素C
    val vitaminE: String,//   维生素E
    val zinc: String//    锌
)
