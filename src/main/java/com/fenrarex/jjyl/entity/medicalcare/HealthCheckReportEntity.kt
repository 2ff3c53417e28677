/*
 * One health check report. Vital signs and doctor texts are plain strings. It holds a single fbg
 * item, lists of liver, blood, blood-fat and renal items, and urine name-result pairs.
 */
package com.fenrarex.jjyl.entity.medicalcare

/**
 * isCardId 0 means the report matched the user's id card. sex "1" is male.
 */
data class HealthCheckReportEntity(
    val id: Long,
    val isCardId: Int,
    val userName: String,
    val phyExamTime: String,
    val sex: String,
    val bloodPressureRight: String,
    val bloodPressureLeft: String,
    val heartRate: String,
    val height: String,
    val weight: String,
    val bmi: String,
    val doctorAdvice: String,
    val riskFactorCtl: String,
    val healthGuideString: String,
    val cardiogramString: String,
    val bScanString: String,
    val fbg: CheckItem,
    val liverFunc: List<CheckItem>,
    val routineBlood: List<CheckItem>,
    val bloodFat: List<CheckItem>,
    val renalFunc: List<CheckItem>,
    val routineUrine: List<RoutineItem>
) {
    /**
     * One measured item: name, result, reference text and unit, all strings, so any numeric
     * comparison needs parsing first.
     */
    data class CheckItem(
        val checkName: String,
        val checkResult: String,
        val reference: String,
        val unit: String
    )

    /**
     * A name and result pair with no reference or unit.
     */
    data class RoutineItem(
        val routineName: String,
        val routineResult: String
    )
}
