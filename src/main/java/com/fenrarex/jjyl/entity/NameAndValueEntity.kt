/*
 * A plain pair of a name string and a value string.
 */
package com.fenrarex.jjyl.entity

data class NameAndValueEntity(
    val name: String,
    val value: String
)
