/*
 * Holds six lists of option items, each with an icon URL, numeric id and parameter string; four
 * item kinds also carry a selection flag that starts false.
 */
package com.fenrarex.jjyl.entity

data class HealthModuleEntity(
    val mbf: List<MBF>,
    val chartType: List<ChartType>,
    val education: List<Education>,
    val activity: List<Activity>,
    val symptoms: List<Symptom>,
    val medicalType: List<MedicalType>
) {
    data class MBF(
        val iconUrl: String,
        val id: Int,
        val parameter: String
    )

    /**
     * Only this item kind carries a category number besides its id.
     */
    data class MedicalType(
        val iconUrl: String,
        val category: Int,
        val id: Int,
        var isSelect: Boolean = false,
        val parameter: String
    )

    /**
     * isSelect is a var inside a data class, so toggling it changes the item's equals and
     * hashCode.
     */
    data class ChartType(
        val iconUrl: String,
        val id: Int,
        var isSelect: Boolean = false,
        val parameter: String
    )

    data class Education(
        val iconUrl: String,
        val id: Int,
        var isSelect: Boolean = false,
        val parameter: String
    )

    data class Symptom(
        val iconUrl: String,
        val id: Int,
        var isSelect: Boolean = false,
        val parameter: String
    )

    data class Activity(
        val iconUrl: String,
        val id: Int,
        val parameter: String
    )
}
