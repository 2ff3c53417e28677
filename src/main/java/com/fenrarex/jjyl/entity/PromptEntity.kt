package com.fenrarex.jjyl.entity

/**
 * paramA to paramD are the latest readings of the kind asked for; checkResult is the advice text.
 */
data class PromptEntity(
    val checkResult: String,
    val paramA: String?,
    val paramB: String?,
    val paramC: String?,
    val paramD: String?
)
