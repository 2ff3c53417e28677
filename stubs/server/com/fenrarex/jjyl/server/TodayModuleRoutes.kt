// Stand-in backend: one day's health report (the clock-in share card): a section for each kind the user recorded
// that day (health store), with the last reading before that day (empty when none), the clock-in streak up to that
// day and the app's download links (seed "appDownload").
package com.fenrarex.jjyl.server

import java.time.LocalDate
import kotlin.math.roundToInt

private val reportCodes = linkedMapOf("bloodSugar" to 2, "bloodOxygen" to 3, "bodyWeight" to 4, "sleeping" to 5,
    "heartRate" to 6, "movement" to 7, "bloodPressure" to 8)
/** The reading a section compares with the one before it, and the name the app reads that one under. */
private val compared = mapOf("bloodOxygen" to ("saturation" to "lastSaturation"), "heartRate" to ("heartRate" to "lastHeartRate"),
    "bodyWeight" to ("weight" to "lastWeightAvg"), "sleeping" to ("sleepingTime" to "lastSleepAvg"))

internal fun StubServer.todayModuleRoutes() {
    get("~/dataModule/queryTodayModule") { r ->
        val user = users.need(r["userId"])
        val day = r.need("dayTime")
        val sections = reportCodes.keys.mapNotNull { kind ->
            val recs = health.of(user.userId, kind)
            val rec = recs.lastOrNull { it.date == day } ?: return@mapNotNull null
            val section = rec.data + mapOf("id" to rec.id, "userId" to user.userId, "createTime" to rec.time)
            val extra = compared[kind]?.let { (field, lastName) ->
                val last = recs.lastOrNull { it.date < day }?.get(field)?.toString() ?: return@let mapOf(lastName to "")
                mapOf(lastName to last, "lastChange" to (rec[field].toString().toDouble() - last.toDouble()).roundToInt())
            }.orEmpty() + when (kind) {
                "bodyWeight" -> (user.settings["weightBaseline"] as Map<*, *>?).let { base ->
                    val h = base?.get("height")?.toString()?.toDouble()?.div(100)
                    mapOf("weightAvg" to rec["weight"], "targetWeight" to base?.get("targetWeight")?.toString()?.toDouble()?.roundToInt(),
                        "bMI" to if (h == null) 0.0 else "%.1f".format(rec["weight"].toString().toDouble() / h / h).toDouble())
                }
                "sleeping" -> mapOf("beginTimeStr" to rec["beginTime"].toString().substring(11, 16), "endTimeStr" to rec["endTime"].toString().substring(11, 16),
                    "deepSleep" to "--", "lightSleep" to "--")
                else -> emptyMap()
            }
            kind to section + extra
        }.toMap()
        val clocked = health.of(user.userId, "clockin").map { it.date }.toSet()
        val streak = generateSequence(LocalDate.parse(day)) { it.minusDays(1) }.takeWhile { it.toString() in clocked }.count()
        sections + gson.fromJson<Map<String, Any?>>(seed["appDownload"], Map::class.java) + mapOf("module" to sections.keys.joinToString(",") { "${reportCodes[it]}" },
            "username" to user.profile["userName"], "headImage" to (user.profile["headImage"] ?: ""), "today" to day, "punchCount" to streak)
    }
}
