// Stand-in backend: health measurements (weight, blood pressure, blood sugar, blood oxygen, heart rate, temperature)
// over the health store, the advice after an entry (prompt), the metric series (queryHomeModule) and the week's
// sleep and activity (querySleep). Record kinds are HealthMangerEntity's field names ("bodyWeight", "bloodPressure",
// "bloodSugar", "bloodOxygen", "heartRate", "temperature", "respiratoryRate", "sleeping", "movement"); record
// fields are the names the app posts.
package com.fenrarex.jjyl.server

private val sugarSlots = listOf("fastingValue", "breakfastValue", "lunchValue", "dinnerValue")
private val kindOfType = mapOf(2 to "bloodSugar", 3 to "bloodOxygen", 4 to "bodyWeight", 6 to "heartRate", 7 to "bloodPressure", 69 to "temperature")
private val fieldsOf = mapOf("bloodOxygen" to listOf("saturation"), "bodyWeight" to listOf("weight"), "heartRate" to listOf("heartRate"),
    "bloodPressure" to listOf("systolic", "diastolic"), "temperature" to listOf("temperature"))
private val ranges = mapOf("systolic" to ("收缩压" to 95.0..140.0), "diastolic" to ("舒张压" to 60.0..90.0),
    "saturation" to ("血氧饱和度" to 95.0..100.0), "heartRate" to ("心率" to 60.0..100.0), "temperature" to ("体温" to 36.1..37.2),
    "fastingValue" to ("空腹血糖" to 4.4..7.0), "breakfastValue" to ("早餐后血糖" to 4.4..10.0), "lunchValue" to ("午餐后血糖" to 4.4..10.0),
    "dinnerValue" to ("晚餐后血糖" to 4.4..10.0), "bmi" to ("BMI" to 18.5..24.0))

private fun Req.time() = this["modifyDate"]?.takeIf { it.isNotBlank() }?.let { "${it.take(10)} ${now("HH:mm:ss")}" } ?: now()
private fun Any?.num() = toString().toDouble()
private fun round(d: Double) = (Math.round(d * 10) / 10.0).toString()

private fun advice(field: String, v: Double): String {
    val (name, range) = ranges.getValue(field)
    return when {
        v < range.start -> "您的${name}偏低（正常范围${range.start}-${range.endInclusive}），建议复测，持续偏低请咨询医生"
        v > range.endInclusive -> "您的${name}偏高（正常范围${range.start}-${range.endInclusive}），建议注意休息、清淡饮食，持续偏高请及时就医"
        else -> "您的${name}在正常范围内，请继续保持"
    }
}

internal fun StubServer.healthDataRoutes() {
    fun baseline(u: User) = u.settings["weightBaseline"] as Map<*, *>?
    fun add(path: String, kind: String) = post(path) { r ->
        val u = users.need(r["userId"])
        val values = fieldsOf.getValue(kind).associateWith { f -> r.need(f).also { it.toDoubleOrNull() ?: fail("请输入正确的数据") } }
        health.add(u.userId, kind, values.toMutableMap(), r.time())
        "录入成功"
    }
    add("~/bodyWeight/addWeight", "bodyWeight")
    add("~/bloodPressure/addBloodPressure", "bloodPressure")
    add("~/Temperature/addTemperature", "temperature")
    add("~/heartRate/addHeartRate", "heartRate")
    add("~/bloodOxygen/addBloodOxygen", "bloodOxygen")

    // One record a day; each entry fills its meal's slot.
    post("~/bloodSugar/addOrModifyBloodGlucoseData") { r ->
        val u = users.need(r["userId"])
        val slot = sugarSlots.firstOrNull { r[it] != null } ?: fail("请输入血糖值")
        r.need(slot).toDoubleOrNull() ?: fail("请输入正确的数据")
        val time = r.time()
        val rec = health.of(u.userId, "bloodSugar").lastOrNull { it.date == time.take(10) } ?: health.add(u.userId, "bloodSugar", time = time)
        rec.data[slot] = r[slot]
        rec.data["slot"] = slot
        rec.time = time
        "录入成功"
    }

    get("~/ubid/prompt") { r ->
        val u = users.need(r["userId"])
        val kind = kindOfType[r.int("type")] ?: fail("不支持的类型")
        val rec = health.of(u.userId, kind).lastOrNull() ?: fail("暂无数据")
        val params = if (kind == "bloodSugar") sugarSlots.map { rec[it] } else fieldsOf.getValue(kind).map { rec[it] }
        val height = baseline(u)?.get("height")?.num()
        val result = when {
            kind == "bloodSugar" -> advice(rec["slot"] as String, rec[rec["slot"] as String].num())
            kind == "bodyWeight" && height != null -> advice("bmi", rec["weight"].num() / (height / 100 * height / 100))
            kind == "bodyWeight" -> "体重已记录，完善身高体重信息后可获得更多建议"
            else -> fieldsOf.getValue(kind).joinToString("；") { advice(it, rec[it].num()) }
        }
        mapOf("checkResult" to result) + params.withIndex().associate { (i, v) -> "param${'A' + i}" to v }
    }

    /** Up to the last 7 days with records of [kind]: the day's last reading, its average, and the series' summary. */
    fun series(userId: String, kind: String, vararg fields: String): List<MutableMap<String, Any?>> {
        val days = health.of(userId, kind).groupBy { it.date }.values.toList().takeLast(7)
        return days.map { day ->
            val last = day.last()
            mutableMapOf<String, Any?>("id" to last.id, "userId" to userId, "createTime" to last.time, "explain" to "",
                "measureCount" to day.size, "dayMeasureCount" to day.size, "number" to day.size).apply {
                for (f in fields) {
                    val cap = f.replaceFirstChar(Char::uppercase)
                    val all = days.flatten().map { it[f].num() }
                    val avg = round(day.map { it[f].num() }.average())
                    putAll(mapOf(f to last[f].toString(), "${f}Avg" to avg, "${f}AvgInTime" to avg, "last$cap" to last[f].toString(),
                        "last${cap}Avg" to round(all.average()), "min$cap" to round(all.minOrNull()!!),
                        "max$cap" to round(all.maxOrNull()!!), "low$cap" to round(all.minOrNull()!!)))
                }
            }
        }
    }

    get("~/dataModule/queryHomeModule") { r ->
        val u = users.need(r["userId"])
        val id = u.userId
        val base = baseline(u)
        val sugar = health.of(id, "bloodSugar").lastOrNull()
        val sugarValues = sugarSlots.mapNotNull { sugar?.get(it)?.num() }
        val steps = health.of(id, "movement").lastOrNull()
        mapOf("moduleId" to (u.settings["moduleId"] ?: 0), "module" to (u.settings["module"] ?: "8,2,3,6,69,5,131"),
            "bloodPressure" to series(id, "bloodPressure", "systolic", "diastolic"),
            "bloodOxygen" to series(id, "bloodOxygen", "saturation"),
            "heartRate" to series(id, "heartRate", "heartRate"),
            "temperature" to series(id, "temperature", "temperature"),
            "respiratoryRate" to series(id, "respiratoryRate", "respiratoryRate").onEach { it["lastMonthTrend"] = it["lastRespiratoryRateAvg"] },
            "bodyWeight" to series(id, "bodyWeight", "weight").onEach {
                val h = base?.get("height")?.num()
                it["targetWeight"] = base?.get("targetWeight")?.num() ?: 0.0
                it["bMI"] = h?.let { _ -> (it["weight"].num() / (h / 100 * h / 100)).toInt() } ?: 0
            },
            "sleeping" to series(id, "sleeping", "sleepingTime").onEach {
                val rec = health.byId(it["id"] as Long)!!
                it += mapOf("sleepAvg" to it["sleepingTimeAvg"], "lastSleepAvg" to it["lastSleepingTimeAvg"], "maxSleep" to it["maxSleepingTime"],
                    "minSleep" to it["minSleepingTime"], "beginTimeStr" to rec["beginTime"], "endTimeStr" to rec["endTime"], "deepSleep" to "", "lightSleep" to "")
            },
            "bloodSugar" to mapOf("id" to (sugar?.id ?: -1), "createTime" to (sugar?.time ?: ""), "count" to sugarValues.size,
                "averageValue" to if (sugarValues.isEmpty()) 0.0 else round(sugarValues.average()).toDouble(),
                "highBloodSugarTimes" to sugarValues.count { it > 10.0 }, "lowBloodSugarTimes" to sugarValues.count { it < 4.4 }) +
                sugarSlots.associateWith { sugar?.get(it) ?: "" },
            "movement" to listOf("burnCalories", "caloriesSum", "createTime", "lastStepAvg", "mileSum", "mileage", "stepAvgInTime", "stepCount", "stepSum")
                .associateWith { steps?.get(it)?.toString() ?: "" } + mapOf("userId" to id, "id" to (steps?.id ?: 0)))
    }

    // The week's days with sleep or step records: hours active (100 steps a minute) and hours slept.
    post("~/sleepCount/querySleep") { r ->
        val id = users.need(r["userId"]).userId
        val range = r.need("createTimeBegin")..r.need("createTimeEnd")
        val sleep = health.of(id, "sleeping").filter { it.date in range }.groupBy { it.date }
        val steps = health.of(id, "movement").groupBy { (it["dayTime"] ?: it.date).toString() }.filterKeys { it in range }
        val days = (sleep.keys + steps.keys).sorted().map { day ->
            mapOf("createTime" to day, "userId" to id, "sleepingTime" to (sleep[day]?.sumOf { it["sleepingTime"].num() } ?: 0.0),
                "activeTime" to (steps[day]?.last()?.get("stepCount")?.num()?.div(6000) ?: 0.0))
        }
        val avg = days.map { it["activeTime"] as Double }.average()
        days.map { it + ("lastActiveAvg" to avg) }
    }
}
