/*
 * Holds one tab's title and a mutable flag marking it as selected.
 */
package com.fenrarex.jjyl.ui.health

data class IndicatorEntity(val title: String, var checked: Boolean = false)
