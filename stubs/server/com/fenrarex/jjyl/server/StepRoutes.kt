// Stand-in backend: the steps and sleep the phone records (health store: kind "movement", one a day, and kind
// "sleeping", dated by its end), today's movement and the step ranking of a user's circle (self, relatives,
// members of the same homes).
package com.fenrarex.jjyl.server

private fun Any?.d() = this?.toString()?.toDoubleOrNull() ?: 0.0

internal fun StubServer.stepRoutes() {
    post("~/movementData/addMovement") { r ->
        val userId = users.need(r["userId"]).userId
        val day = r.need("dayTime")
        val values = listOf("stepCount", "mileage", "burnCalories").associateWith { r.need(it).also { v -> v.toDoubleOrNull() ?: fail("数据格式错误") } }
        val rec = health.of(userId, "movement").lastOrNull { it["dayTime"] == day } ?: health.add(userId, "movement", time = "$day ${now("HH:mm:ss")}")
        rec.data += values + ("dayTime" to day)
        "上传成功"
    }

    post("~/sleepingTime/addSleepingTime") { r ->
        val userId = users.need(r["userId"]).userId
        val begin = r.need("beginTime")
        val values = listOf("endTime", "sleepingTime").associateWith { r.need(it) }
        val rec = health.of(userId, "sleeping").lastOrNull { it["beginTime"] == begin } ?: health.add(userId, "sleeping", time = values.getValue("endTime"))
        rec.data += values + ("beginTime" to begin)
        "上传成功"
    }

    get("~/movementData/selectMovement") { r ->
        val userId = users.need(r["userId"]).userId
        val today = now("yyyy-MM-dd")
        val rec = health.of(userId, "movement").lastOrNull { it["dayTime"] == today }
        listOf("stepCount", "mileage", "burnCalories").associateWith { rec?.get(it) ?: "0" } + mapOf(
            "todayActiveTime" to "%.1f".format(rec?.get("stepCount").d() / 6000), // 100 steps a minute
            "stepRank" to ranking(userId, today..today).indexOfFirst { it.first == userId } + 1)
    }

    get("~/movementData/queryRankToday") { r -> rank(users.need(r["userId"]).userId, now("yyyy-MM-dd").let { it..it }) }

    post("~/movementData/queryRankWeekend") { r -> rank(users.need(r["userId"]).userId, r.need("createTimeBegin")..r.need("createTimeEnd")) }
}

/** The user, their relatives and the members of their homes. */
private fun StubServer.circle(userId: String): List<String> {
    val kin = social.all.filter { it.kind == "kin" && (it.userId == userId || it["kinUserId"] == userId) }.flatMap { listOf(it.userId, it["kinUserId"].toString()) }
    val joined = social.all.filter { it.kind == "homeUser" && it["status"].d() == 1.0 }
    val homes = joined.filter { it.userId == userId }.map { it["homeId"].d() }
    return (listOf(userId) + kin + joined.filter { it["homeId"].d() in homes }.map { it.userId }).distinct().filter { users.all[it]?.deleted == false }
}

/** The circle's members with steps on the [days], most steps first. */
private fun StubServer.ranking(userId: String, days: ClosedRange<String>) = circle(userId)
    .map { id -> id to health.of(id, "movement").filter { it["dayTime"].toString() in days }.sumOf { it["stepCount"].d().toInt() } }
    .filter { it.second > 0 }.sortedByDescending { it.second }

private fun StubServer.rank(userId: String, days: ClosedRange<String>): Map<String, Any?> {
    val ranked = ranking(userId, days)
    val list = ranked.mapIndexed { i, (id, steps) ->
        mapOf("stepRank" to i + 1, "stepCount" to steps, "userName" to users.all[id]!!.profile["userName"], "headImg" to users.all[id]!!.profile["headImage"])
    }
    return mapOf("rankInfoList" to list.take(10), "myRank" to list.getOrNull(ranked.indexOfFirst { it.first == userId }))
}
