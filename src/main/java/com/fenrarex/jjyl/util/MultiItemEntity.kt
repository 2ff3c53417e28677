/*
 * Lets an item report an integer type through getItemType.
 */
package com.fenrarex.jjyl.util

open interface MultiItemEntity {
    fun getItemType():Int
}
