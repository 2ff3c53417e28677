// Stand-in backend: clock-in endpoints over the health store (records of kind "clockin"; each clock-in books its
// points in the ledger, kind "points" type 6).
package com.fenrarex.jjyl.server

internal fun StubServer.clockInRoutes() {
    post("~/clockin/add") { r ->
        val userId = users.need(r["userId"]).userId
        if (health.of(userId, "clockin").any { it.date == now("yyyy-MM-dd") }) fail("今日已打卡")
        health.add(userId, "clockin")
        health.add(userId, "points", mutableMapOf("type" to 6, "score" to 5, "identification" to "每日打卡"))
        "打卡成功"
    }

    post("~/clockin/clockDayList") { r ->
        val userId = users.need(r["userId"]).userId
        val month = "%04d-%02d".format(r.int("year") ?: fail("缺少参数year"), r.int("month") ?: fail("缺少参数month"))
        val days = health.of(userId, "clockin").map { it.date }
        mapOf("days" to days.filter { it.startsWith(month) }.distinct(), "state" to (now("yyyy-MM-dd") in days))
    }

    get("~/clockin/clockCount") { health.of(users.need(it["userId"]).userId, "clockin").size.toString() }
}
