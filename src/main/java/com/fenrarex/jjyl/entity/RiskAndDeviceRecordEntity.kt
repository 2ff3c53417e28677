/*
 * Groups a device's summary with its list of risk events, where each event keeps its type and
 * handling status as integer codes and its coordinates as strings.
 */
package com.fenrarex.jjyl.entity

data class RiskAndDeviceRecordEntity(
    val deviceBindTime: String,
    val deviceImg: String,
    val deviceOffLineCount: Int,
    val riskEventList: List<RiskEvent>,
    val unhandledEventCount: Int
) {
    data class RiskEvent(
        val alertTime: String,
        val eventType: Int,
        val id: Int,
        val lat: String,
        val lon: String,
        val processStatus: Int,
        val eventSource: String
    )
}
