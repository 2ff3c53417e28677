/*
 * Pair of an optional type code and an optional date string.
 */
package com.fenrarex.jjyl.util

data class ChangeHealthData(
    val type: Int?,
    val date : String?
)
