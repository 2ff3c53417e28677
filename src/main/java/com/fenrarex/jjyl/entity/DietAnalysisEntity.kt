package com.fenrarex.jjyl.entity

data class DietAnalysisEntity(
    val car: Analysis?,
    val fat: Analysis?,
    val protein: Analysis?,
    val mornK: Analysis?,
    val inK: Analysis?,
    val nightK: Analysis?
) {
    /**
     * state: 0 above, 1 below, 2 normal. recommend and actual are numeric strings.
     */
    data class Analysis(
        val state: Int,
        val recommend: String,
        val actual: String
    )
}
