package com.fenrarex.jjyl.entity

/**
 * iconRes 0 leaves the tile without an icon ("暂不支持" tiles).
 */
data class ElderModeFunctionItem(
    val title: String,
    val iconRes: Int = 0
)
