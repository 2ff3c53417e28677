package com.fenrarex.jjyl.entity.jiai

/**
 * locationType: 1 normal, 2 power saving, 3 emergency.
 */
data class JiAiLocationModeEntity(
    val id: Int,
    val locationType: Int
)
