/*
 * Mutable alarm settings. The no-argument form gives rate limits 100/50 and 24/12, threshold 10,
 * window 22:00 to 06:00, and every switch off.
 */
package com.fenrarex.jjyl.entity

data class DeviceSleepMattressSettingEntity(
    var heartRateQuick: Int = 100,
    var heartRateSlow: Int = 50,
    var respiratoryRateQuick: Int = 24,
    var respiratoryRateSlow: Int = 12,
    var leaveBedThreshold: Int = 10,
    var leaveBedStartTime: String? = "22:00",
    var leaveBedEndTime: String? = "06:00",
    var heartRateAlarmSwitch: Boolean = false,
    var respiratoryRateAlarmSwitch: Boolean = false,
    var leaveBedAlarmSwitch: Boolean = false
)
