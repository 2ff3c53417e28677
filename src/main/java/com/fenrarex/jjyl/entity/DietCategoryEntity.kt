/*
 * An ArrayList of category items, each holding only a category name.
 */
package com.fenrarex.jjyl.entity

class DietCategoryEntity : ArrayList<DietCategoryEntity.DietCategoryEntityItem>() {
    data class DietCategoryEntityItem(
        val category: String
    )
}
