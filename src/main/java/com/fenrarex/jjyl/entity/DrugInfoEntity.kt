/*
 * An ArrayList of drug items with generic and trade names, spec and id.
 */
package com.fenrarex.jjyl.entity

class DrugInfoEntity : ArrayList<DrugInfoEntity.DrugInfoEntityItem>() {
    data class DrugInfoEntityItem(
        val nameGeneric: String,
        val nameTrade: String,
        val spec: String,
        val id: Int
    )
}
