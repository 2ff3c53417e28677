/*
 * Models a shareable clock-in summary as immutable value objects. The top-level record holds the
 * user's name, head image, date text, module and punch count, plus seven nested records, one per
 * health metric. Each metric field on the top-level record is nullable, so a summary can leave out
 * any metric, and readers must null-check each one before use. As data classes, all the types get
 * value-based equals, hashCode, toString and copy, and none of them has behaviour of its own.
 */
package com.fenrarex.jjyl.entity.shareprovider

/**
 * Only id has a default, which is null, so every other field must be passed explicitly. android
 * and ios are optional strings, while headImage, module, today and username are required.
 */
data class ClockInShareEntity (
    val bloodOxygen: BloodOxygen?,
    val bloodPressure: BloodPressure?,
    val bloodSugar: BloodSugar?,
    val bodyWeight: BodyWeight?,
    val headImage: String,
    val heartRate: HeartRate?,
    val id: Int? = null,
    val module: String,
    val movement: Movement?,
    val android:String?,
    val ios:String?,
    val punchCount: Int,
    val sleeping: Sleeping?,
    val today: String,
    val username: String
){
    /**
     * Readings are stored as strings, not numbers, so they must be parsed before any comparison or
     * arithmetic. lowSaturation, maxSaturation and saturation may be null, but the averages and
     * minSaturation may not.
     */
    data class BloodOxygen (
        val abnormalCount: Int,
        val explain: String,
        val id: Int? = null,
        val lastChange: Int,
        val lastSaturation: String,
        val lastSaturationAvg: String,
        val lowSaturation: String?,
        val maxSaturation: String?,
        val measureCount: Int,
        val minSaturation: String,
        val number: Int,
        val saturation: String?,
        val saturationAvg: String,
        val userId: String
    )

    /**
     * Systolic and diastolic are tracked in parallel, each with a current value, an average, an
     * in-time average, a last average and a count. All of these are non-null strings.
     */
    data class BloodPressure (
        val createTime: String,
        val dayMeasureCount: Int,
        val diastolic: String,
        val diastolicAvg: String,
        val diastolicAvgInTime: String,
        val diastolicCount: Int,
        val explain: String,
        val id: Int? = null,
        val lastDiastolicAvg: String,
        val lastSystolicAvg: String,
        val measureCount: Int,
        val normalCount: Int,
        val systolic: String,
        val systolicAvg: String,
        val systolicAvgInTime: String,
        val systolicCount: Int,
        val userId: String
    )

    /**
     * Unlike the other metric records, this one has no userId or explain field. averageValue is a
     * Double, and the breakfast, lunch, dinner and fasting values are nullable strings, so a
     * missing reading stays null rather than zero.
     */
    data class BloodSugar (
        val averageValue: Double,
        val breakfastValue: String?,
        val count: Int,
        val createTime: String,
        val dinnerValue: String?,
        val fastingValue: String?,
        val highBloodSugarTimes: Int,
        val id: Int? = null,
        val lowBloodSugarTimes: Int,
        val lunchValue: String?
    )

    /**
     * bMI is a Double while the weight figures are strings. Only targetWeight, weight and id can
     * be null.
     */
    data class BodyWeight (
        val bMI: Double,
        val createTime: String,
        val explain: String,
        val id: Int? = null,
        val lastChange: Int,
        val lastWeightAvg: String,
        val measureCount: Int,
        val number: Int,
        val targetWeight: Int?,
        val userId: String,
        val weight: String?,
        val weightAvg: String
    )

    /**
     * Only the current heartRate and id may be null; the averages and the last readings are always
     * present.
     */
    data class HeartRate (
        val explain: String,
        val heartRate: String?,
        val heartRateAvg: String,
        val heartRateAvgInTime: String,
        val highCount: Int,
        val id: Int? = null,
        val lastChange: Int,
        val lastHeartRate: String,
        val lastHeartRateAvg: String,
        val lowCount: Int,
        val measureCount: Int,
        val userId: String
    )

    /**
     * Apart from id, every field is non-null. Step, mileage and calorie figures are strings, while
     * number is an Int.
     */
    data class Movement (
        val burnCalories: String,
        val caloriesSum: String,
        val createTime: String,
        val id: Int?  = null,
        val lastStepAvg: String,
        val mileSum: String,
        val mileage: String,
        val number: Int,
        val stepAvgInTime: String,
        val stepCount: String,
        val stepSum: String,
        val userId: String
    )

    /**
     * Begin and end times each appear in three string forms: the raw value, a Str form and a Str2
     * form. Only sleepingTime and id are nullable.
     */
    data class Sleeping (
        val beginTime: String,
        val endTime: String,
        val beginTimeStr2: String,
        val beginTimeStr: String,
        val createTime: String,
        val deepSleep: String,
        val endTimeStr: String,
        val endTimeStr2: String,
        val explain: String,
        val id: Int?  = null,
        val lastSleepAvg: String,
        val lightSleep: String,
        val maxSleep: String,
        val measureCount: Int,
        val minSleep: String,
        val number: Int,
        val sleepAvg: String,
        val sleepingTime: String?,
        val userId: String
    )
}
