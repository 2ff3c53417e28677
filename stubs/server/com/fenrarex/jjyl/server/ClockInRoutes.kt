// Stand-in backend: clock-in endpoints over the health store (records of kind "clockin").
package com.fenrarex.jjyl.server

internal fun StubServer.clockInRoutes() {
    post("~/clockin/clockDayList") { r ->
        val userId = users.need(r["userId"]).userId
        val month = "%04d-%02d".format(r.int("year") ?: fail("缺少参数year"), r.int("month") ?: fail("缺少参数month"))
        val days = health.of(userId, "clockin").map { it.date }
        mapOf("days" to days.filter { it.startsWith(month) }.distinct(), "state" to (now("yyyy-MM-dd") in days))
    }
}
