// Stand-in backend: home tabs and health dashboards: the module dictionary and the user's module choice, banners,
// home notices, the unhandled-event count, family members, the health information lists (seed.json: groupMap,
// banners, articles) and the family schedule by day / week / month over the health store's "sleeping" and
// "movement" records.
package com.fenrarex.jjyl.server

import java.time.LocalDate
import java.util.Locale
import kotlin.math.roundToInt

private fun Any?.d() = this?.toString()?.toDoubleOrNull() ?: 0.0
private fun num(v: Double): String = if (v % 1.0 == 0.0) v.toLong().toString() else String.format(Locale.ROOT, "%.1f", v)
private fun hm(hours: Double) = (hours * 60).roundToInt().let { "${it / 60}小时${it % 60}分钟" }
private fun clock(min: Int) = "%02d:%02d".format(min / 60 % 24, min % 60)
private fun minutes(time: Any?) = time?.toString()?.takeLast(8)?.take(5)?.split(":")?.let { it[0].toInt() * 60 + it[1].toInt() }

internal fun StubServer.homeRoutes() {
    val chartIds = seed["groupMap"].asJsonObject["chartType"].asJsonArray.drop(1).map { it.asJsonObject["id"].asString }

    get("~/dict/groupMap") { seed["groupMap"] }

    post("~/dataModule/addOrModifyUserHomePageModule") { r ->
        val user = users.need(r["userId"])
        val module = r["module"] ?: fail("缺少参数module")
        if (module.split(",").any { it.isNotEmpty() && it !in chartIds }) fail("模块不存在")
        user.settings.getOrPut("moduleId") { user.userId.toInt() }
        user.settings["module"] = module
        "保存成功"
    }

    get("~/activity/rotationInfo") {
        val today = now("yyyy-MM-dd")
        seed["banners"].asJsonArray.filter { it.asJsonObject["startTime"].asString <= today && today <= it.asJsonObject["endTime"].asString }
    }

    get("~/riskEvent/getMessageRecord") { r ->
        val id = users.need(r["userId"]).userId
        table("devices").all.count { it.userId == id && it.kind == "riskEvent" && it["processStatus"].d() == 0.0 }
    }

    get("~/kinInformation/homePageMsg") { r ->
        val id = users.need(r["userId"]).userId
        social.all.filter { it.userId == id && it.kind == "notice" && it["isRead"].d() != 1.0 }
            .map { it.data + mapOf("id" to it.id, "createTime" to it.time) }
    }

    get("zuul/data/data//Home/getMemberByUserId") { r ->
        val id = users.need(r["userId"]).userId
        val joined = social.all.filter { it.kind == "homeUser" && it["status"].d() == 1.0 }
        val homes = joined.filter { it.userId == id }.map { it["homeId"].d() }
        (listOf(id) + joined.filter { it["homeId"].d() in homes }.map { it.userId }).distinct()
            .mapNotNull { users.all[it]?.takeUnless { u -> u.deleted }?.info() }
    }

    post("~/healthInformation/queryInformationList") { r ->
        val plays = table("content").all.groupingBy { it["videoId"].d().toLong() }.eachCount()
        r.page(seed["articles"].asJsonArray.map { gson.fromJson<MutableMap<String, Any?>>(it, MutableMap::class.java) }
            .filter { r["type"] == null || it["type"].d() == r["type"].d() }.sortedByDescending { it["createTime"].toString() }
            .onEach { it["readNumber"] = it["readNumber"].d().toLong() + (plays[it["id"].d().toLong()] ?: 0) })
    }

    get("~/customEvent/healthKnowledgeClick") { r ->
        val id = users.need(r["userId"]).userId
        if (health.of(id, "points").none { it.date == now("yyyy-MM-dd") && it["type"].d() == 2.0 })
            health.add(id, "points", mutableMapOf("type" to 2, "score" to 5, "identification" to "阅读健康资讯"))
        "操作成功"
    }

    get("~/customEvent/addHealthVideoPlayback") { r ->
        val videoId = r.need("videoId").toLong()
        if (seed["articles"].asJsonArray.none { it.asJsonObject["id"].asLong == videoId }) fail("视频不存在")
        table("content").add("", "play", mutableMapOf("videoId" to videoId))
        "操作成功"
    }

    get("~/sleepCount/bindingStatus") { r -> if (health.of(users.need(r["userId"]).userId, "sleeping").isEmpty()) 0 else 1 }

    post("~/sleepCount/querySleepByDay") { r ->
        val id = users.need(r["userId"]).userId
        val d = day(id, r.need("createTime"))
        mapOf("userId" to id, "createTime" to d.date, "activeTime" to hm(d.active), "sleepingTime" to hm(d.hours),
            "bedTime" to d.bedTime, "riseTime" to d.riseTime, "awakeTimes" to d.awake.toString())
    }

    post("~/sleepCount/querySleepByWeek") { r ->
        val id = users.need(r["userId"]).userId
        val begin = LocalDate.parse(r.need("createTimeBegin"))
        val last = (1L..7L).map { day(id, begin.minusDays(it).toString()) }.filter { it.sleep.isNotEmpty() }
        fun avg(f: (Day) -> Number?) = last.mapNotNull(f).map { it.toDouble() }.average().takeUnless { it.isNaN() } ?: 0.0
        r.page(range(id, r).filter { it.sleep.isNotEmpty() }.map {
            mapOf("createTime" to it.date, "bedTime" to it.bedTime, "riseTime" to it.riseTime, "sleepingTime" to it.hours,
                "awakeTimes" to it.awake.toString(), "lastActiveAvg" to hm(avg(Day::active)), "lastAwakeCount" to num(avg(Day::awake)),
                "lastSleepAvg" to avg(Day::hours), "lastBedAvg" to avg(Day::bed) / 60, "lastRiseAvg" to avg(Day::rise) / 60)
        })
    }

    post("~/sleepCount/querySleepByMonth") { r ->
        val days = range(users.need(r["userId"]).userId, r).filter { it.sleep.isNotEmpty() }
        fun avg(f: (Day) -> Number?) = days.mapNotNull(f).map { it.toDouble() }.average().takeUnless { it.isNaN() }
        mapOf("activeAvg" to hm(avg(Day::active) ?: 0.0), "avgSleepingTime" to hm(avg(Day::hours) ?: 0.0),
            "avgBedTime" to (avg(Day::bed)?.let { clock(it.roundToInt()) } ?: "--"),
            "avgRiseTime" to (avg(Day::rise)?.let { clock(it.roundToInt()) } ?: "--"), "awakeTimes" to num(avg(Day::awake) ?: 0.0))
    }
}

/** One day of the family schedule: active hours from the steps (100 a minute), the nights that ended that day. */
private class Day(val date: String, val active: Double, val sleep: List<Rec>) {
    val hours get() = sleep.sumOf { it["sleepingTime"].d() }
    val bed get() = sleep.firstOrNull()?.let { minutes(it["beginTime"]) }?.let { if (it < 720) it + 1440 else it }
    val rise get() = sleep.lastOrNull()?.let { minutes(it["endTime"]) }
    val awake get() = (sleep.size - 1).coerceAtLeast(0)
    val bedTime get() = bed?.let(::clock) ?: "--"
    val riseTime get() = rise?.let(::clock) ?: "--"
}

private fun StubServer.day(userId: String, date: String) = Day(date,
    health.of(userId, "movement").lastOrNull { (it["dayTime"] ?: it.date) == date }?.get("stepCount").d() / 100 / 60,
    health.of(userId, "sleeping").filter { (it["endTime"]?.toString() ?: it.time).take(10) == date })

private fun StubServer.range(userId: String, r: Req): List<Day> {
    val end = LocalDate.parse(r.need("createTimeEnd"))
    return generateSequence(LocalDate.parse(r.need("createTimeBegin"))) { it.plusDays(1) }
        .takeWhile { !it.isAfter(end) && !it.isAfter(LocalDate.now()) }
        .map { day(userId, it.toString()) }.toList()
}
