/*
 * Holds one health-management snapshot as immutable Kotlin data classes: an outer record groups
 * the readings for each metric, and each metric has its own nested class. Blood sugar and movement
 * are single objects, while every other metric is a list, and the medication reminders may be
 * missing. The classes contain no logic of their own. Equality, copy and toString come from the
 * data-class modifier. Most readings are stored as strings, so callers must parse them before
 * doing any arithmetic.
 */
package com.fenrarex.jjyl.entity.healthmanger

/**
 * Every property except medicationReminder must be passed to the constructor. medicationReminder
 * defaults to null, so readers need a null check, and null means something different from an empty
 * list. The respiratoryRate property holds Breath entries rather than a number.
 */
data class HealthMangerEntity(
    val bloodOxygen: List<BloodOxygen>,  // 血氧
    val bloodPressure: List<BloodPressure>,  // 血压
    val bloodSugar: BloodSugar,  // 糖
    val bodyWeight: List<BodyWeight>,
    val heartRate: List<HeartRate>,
    val moduleId: Int,
    val medicationReminder: List<MedicationReminder>? = null,  // 服药提醒
    val module: String,
    val movement: Movement,
    val sleeping: List<Sleeping>,
    val temperature: List<Temperature>,//   体温
    val respiratoryRate: List<Breath>,//   呼吸频率
) {
    /**
     * Saturation readings and their averages, including the previous ones, are strings, while the
     * counts and lastChange are Int. Convert saturations before comparing them.
     */
    data class BloodOxygen(
        val abnormalCount: Int,  // 异常次数
        val createTime: String,
        val explain: String,
        val id: Int,
        val lastChange: Int,
        val lastSaturation: String,
        val lastSaturationAvg: String,
        val lowSaturation: String,
        val maxSaturation: String,
        val measureCount: Int,
        val minSaturation: String,
        val number: Int,
        val saturation: String,
        val saturationAvg: String,
        val userId: String
    )


    /**
     * High and low counts are kept separately as Int, next to string readings and string averages.
     */
    data class Temperature(
            val createTime: String,
            val highTemperatureCount: Int,
            val id: Int,
            val lastChange: Int,
            val lastTemperature: String,
            val lastTemperatureAvg: String,
            val lowTemperatureCount: Int,
            val measureCount: Int,
            val number: Int,
            val temperature: String,
            val temperatureAvg: String,
            val userId: String
    )

    /**
     * Systolic and diastolic fields come in pairs: each has a reading, an average, an in-time
     * average, a previous average and an Int count. All readings are strings.
     */
    data class BloodPressure(
            val createTime: String,
            val dayMeasureCount: Int,
            val diastolic: String,
            val diastolicAvg: String,
            val diastolicAvgInTime: String,
            val diastolicCount: Int,
            val explain: String,
            val id: Int,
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
     * This is the only metric whose average is numeric, held as a Double, while the per-meal
     * readings stay strings. When no id is given, id becomes -1.
     */
    data class BloodSugar(
            val averageValue: Double,
            val breakfastValue: String,  // 早饭后
            val count: Int,  // 测量次数
            val createTime: String,
            val dinnerValue: String,  // 晚饭后
            val fastingValue: String,  // 空腹
            val highBloodSugarTimes: Int,  //高血糖次数
            val id: Int = -1,
            val lowBloodSugarTimes: Int,  //低血糖次数
            val lunchValue: String  // 午饭后
    )


    /**
     * bMI is an Int and targetWeight is a Double, but weight and its averages are strings.
     * Comparing a weight against the target therefore needs a conversion first.
     */
    data class BodyWeight(
            val bMI: Int,
            val createTime: String,  //日期
            val explain: String,  // 友情提示
            val id: Int,
            val lastChange: Int,  // 0持平，1异常
            val lastWeightAvg: String,  // 上次平均体重（压缩日）
            val measureCount: Int,  // 测量次数
            val number: Int,
            val targetWeight: Double,  // 目标体重
            val userId: String,
            val weight: String, //体重
            val weightAvg: String  //续压到本天的平均体重
    )

    /**
     * The heart-rate reading and its averages are strings, and the high and low counts are Int.
     */
    data class HeartRate(
            val createTime: String,
            val explain: String,
            val heartRate: String,
            val heartRateAvg: String,
            val heartRateAvgInTime: String,
            val highCount: Int,
            val id: Int,
            val lastChange: Int,
            val lastHeartRate: String,
            val lastHeartRateAvg: String,
            val lowCount: Int,
            val measureCount: Int,
            val userId: String
    )


    /**
     * This has the same shape as HeartRate plus lastMonthTrend. It is the element type of the
     * outer respiratoryRate list.
     */
    data class Breath(
            val createTime: String,
            val explain: String,
            val highCount: Int,
            val id: Int,
            val lastChange: Int,
            val lastMonthTrend:String,//上一个月呼吸指数
            val lastRespiratoryRate: String,
            val lastRespiratoryRateAvg: String,
            val lowCount: Int,
            val measureCount: Int,
            val respiratoryRate: String,
            val respiratoryRateAvg: String,
            val respiratoryRateAvgInTime: String,
            val userId: String
    )

    /**
     * Each reminder carries its own list of drug details. state and reminders are Int, and all
     * timing fields are strings.
     */
    data class MedicationReminder(
            val id: Int,
            val lastReminder: String,  //用法上次提醒时间
            val medicationDetailDtoList: List<MedicationDetailDto>,
            val medicationFrequency: String,  //用法每日服药时间
            val medicationId: String,
            val medicationTime: String,  //用法日期
            val reminders: Int,  //用法提醒次数（把页面提醒一次点击完成计做一次提醒）
            val state: Int,  //服用状态 1 正常 0结束
            val userId: String
    ) {
        // This describes one drug line. drugNum is a string, so quantities must be parsed before
        // they can be added up.
        data class MedicationDetailDto(
                val drugId: Int,
                val drugName: String,
                val drugNum: String,  //药品数量
                val drugSpecifications: String,  //药品规格
                val drugType: String,  //药品类型
                val drugUnit: String,  //药品单位
                val id: Int
        )
    }

    /**
     * id is the only nullable field here and defaults to 0, so readers must handle both 0 and
     * null. Step, mileage and calorie figures are all strings.
     */
    data class Movement(
            val burnCalories: String,
            val caloriesSum: String,
            val createTime: String,
            val id: Int?  = 0,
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
     * Unlike the sibling classes, createTime is nullable here. Sleep durations and the begin and
     * end times are strings, and this class does not check their format.
     */
    data class Sleeping(
            val beginTimeStr: String,  //睡眠开始时间
            val createTime: String?,
            val deepSleep: String,  //深度睡眠时间
            val endTimeStr: String,  //   睡眠结束时间
            val explain: String,
            val id: Int,
            val lastSleepAvg: String,  //6天睡眠时间平均数
            val lightSleep: String,  //轻度睡眠时间
            val maxSleep: String,
            val measureCount: Int,
            val minSleep: String,
            val number: Int,
            val sleepAvg: String,  //今天睡眠时间平均数
            val sleepingTime: String,  //今日的睡眠时间
            val userId: String
    )
}
