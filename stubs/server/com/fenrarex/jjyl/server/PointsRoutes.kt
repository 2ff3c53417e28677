// Stand-in backend: reward points and quests over the health store's points ledger (records of kind "points",
// each {type, score}) and its clock-ins; the quest list comes from seed.json.
package com.fenrarex.jjyl.server

import java.time.LocalDate

private fun StubServer.ledger(userId: String) = health.all.filter { it.userId == userId && it.kind == "points" }

internal fun StubServer.pointsRoutes() {
    get("medical-care/point/queryTotalPoints") { r -> ledger(users.need(r["userId"]).userId).sumOf { (it["score"] as Number).toInt() }.toString() }

    get("~/medicalPoint/punchTheClock") { r ->
        val days = health.of(users.need(r["userId"]).userId, "clockin").map { it.date }.toSet()
        val from = LocalDate.now().let { if (it.toString() in days) it else it.minusDays(1) }
        generateSequence(from) { it.minusDays(1) }.takeWhile { it.toString() in days }.count()
    }

    get("~/medicalPoint/pointTask") { r ->
        val today = ledger(users.need(r["userId"]).userId).filter { it.date == now("yyyy-MM-dd") }.map { (it["type"] as Number).toInt() }
        listOf("task", "motion").associateWith { key ->
            seed.getAsJsonObject("pointTasks").getAsJsonArray(key).map { gson.fromJson<MutableMap<String, Any?>>(it, MutableMap::class.java) }
                .onEach { it["state"] = if ((it["type"] as Number).toInt() in today) 1 else 0 }
        }
    }

    get("~/medicalPoint/selectPointDetail") { r ->
        r.page(ledger(users.need(r["userId"]).userId).sortedByDescending { it.time }.map {
            mapOf("createTime" to it.time, "type" to it["type"], "score" to it["score"], "identification" to ((it["identification"] as? Number) ?: 1))
        })
    }
}
