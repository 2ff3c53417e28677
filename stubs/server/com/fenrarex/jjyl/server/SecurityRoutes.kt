// Stand-in backend: home security (phone/bracelet track, location device, risk events and their handling)
// and the response mechanism. Track points are health records of kind "location"; risk events and device
// bindings (DeviceRoutes' "binding" records; model type 3 = 4G bracelet) are devices records; handlers live in the
// user's settings.
package com.fenrarex.jjyl.server

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

private fun Any?.n() = this?.toString()?.toDoubleOrNull()?.toInt() ?: 0
private fun ms(time: String) = LocalDateTime.parse(time, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
private fun User.incomplete() = profile["cardId"]?.toString().isNullOrBlank()

internal fun StubServer.securityRoutes() {
    val devices = table("devices")
    val braceletModels = seed["deviceModels"].asJsonArray.flatMap { it.asJsonObject["children"].asJsonArray }
        .map { it.asJsonObject }.filter { it["type"].asInt == 3 }.map { it["mdId"].asInt }
    fun event(e: Rec): Map<String, Any?> {
        val u = users.all[e.userId]!!
        return mapOf("processTime" to "", "homeAddress" to "", "position" to "", "processDetails" to "", "responderName" to "",
            "responderPhone" to "", "eventSource" to "0", "userName" to u.profile["userName"], "sex" to (u.profile["sex"] ?: ""),
            "phone" to u.phone) + e.data + mapOf("id" to e.id, "alertTime" to e.time)
    }
    fun riskEvent(id: String?) = devices.byId(id?.toLongOrNull())?.takeIf { it.kind == "riskEvent" } ?: fail("风险事件不存在")
    @Suppress("UNCHECKED_CAST")
    fun process(owner: User) = owner.settings.getOrPut("responseProcess") {
        mutableMapOf("appNoticeState" to 0, "userIdList" to listOfNotNull(owner.userId,
            users.byPhone(owner.profile["urgentPhone"]?.toString().orEmpty())?.userId))
    } as MutableMap<String, Any?>
    fun handler(owner: User, id: String): Map<String, Any?> {
        val u = users.need(id)
        val type = if (id == owner.userId) 1 else if (u.phone == owner.profile["urgentPhone"]) 2 else 3
        return mapOf("userId" to id, "name" to u.profile["userName"], "phone" to u.phone, "type" to type,
            "typeStr" to listOf("本人", "紧急联系人", "通知人")[type - 1])
    }

    post("~/PensionUser/updateAddress") { r ->
        health.add(users.need(r["userId"]).userId, "location", mutableMapOf("lat" to r.need("lat").toDouble(),
            "lon" to r.need("lon").toDouble(), "addDetail" to r["address"].orEmpty(), "city" to r["city"].orEmpty(), "source" to 0))
        "位置已上传"
    }

    post("~/PensionUser/queryLocationList") { r ->
        val from = r.need("createTimeBegin")
        val to = r.need("createTimeEnd")
        health.of(users.need(r["userId"]).userId, "location").filter { it.time in from..to && it["source"].n() == (r.int("source") ?: 0) }
            .map { mapOf("lat" to it["lat"], "lon" to it["lon"], "locateTime" to ms(it.time), "locationDate" to it.time,
                "addDetail" to it["addDetail"], "city" to it["city"], "location" to listOf(it["lon"], it["lat"])) }
    }

    get("~/PensionUser/queryLocationDevice") { r ->
        val band = devices.of(users.need(r["userId"]).userId, "binding").any { it["mdId"].n() in braceletModels }
        mapOf("defaultDevice" to if (band) "手环" else "手机", "existWristBand" to band)
    }

    get("~/riskEvent/getRiskAndDeviceRecord") { r ->
        val id = users.need(r["userId"]).userId
        val open = devices.of(id, "riskEvent").filter { it["processStatus"].n() == 0 }
        val bound = devices.of(id, "binding")
        mapOf("deviceBindTime" to (bound.lastOrNull()?.time ?: ""), "deviceImg" to (bound.lastOrNull()?.get("deviceImg") ?: ""),
            "deviceOffLineCount" to bound.count { it["online"] == false }, "unhandledEventCount" to open.size,
            "riskEventList" to open.map { event(it).filterKeys { k -> k in listOf("id", "alertTime", "eventType", "lat", "lon", "processStatus", "eventSource") } })
    }

    post("~/riskEvent/selectRiskEventListByUserId") { r ->
        val user = users.need(r["userId"])
        val viewer = r["handleId"]
        if (!viewer.isNullOrBlank() && viewer != user.userId && social.of(viewer, "kin").none { it["kinUserId"] == user.userId }) fail("无权查看该用户的风险事件")
        if (user.incomplete()) fail("请先完善个人信息", 100)
        r.page(devices.of(user.userId, "riskEvent").filter { r["riskEventType"] == null || it["eventType"].n() == r.int("riskEventType") }.reversed().map(::event))
    }

    get("~/riskEvent/getRiskEventDetails") { event(riskEvent(it["riskId"])) }

    post("~/riskEvent/updateRiskEventStates") { r ->
        val e = riskEvent(r["riskId"]).takeIf { it.userId == r["userId"] } ?: fail("风险事件不存在")
        val status = r.int("processStatus")?.takeIf { it == 1 || it == 3 } ?: fail("处理状态错误")
        val owner = users.need(e.userId)
        val helper = (process(owner)["userIdList"] as List<*>).map { it.toString() }.firstOrNull { it != owner.userId }
            ?.takeIf { r.int("superiorHelp") == 1 }?.let { users.need(it) } ?: owner
        e.data += mapOf("processStatus" to status, "processTime" to now(), "responderName" to helper.profile["userName"],
            "responderPhone" to helper.phone, "processDetails" to if (status == 3) "已确认安全" else "已通知${helper.profile["userName"]}前往处理")
        "处理成功"
    }

    get("~/responseProcessApp/inspect") { r ->
        if (users.need(r["userId"]).incomplete()) fail("请先在个人信息中完善身份证号，再设置响应机制")
        "可以设置"
    }

    get("~/responseProcessApp/riskEventList") { seed["responseProcessEvents"] }

    get("~/responseProcessApp/details") { r ->
        val owner = users.need(r["userId"])
        val p = process(owner)
        mapOf("appNoticeState" to p["appNoticeState"], "userDtoList" to (p["userIdList"] as List<*>).map { handler(owner, it.toString()) })
    }

    post("~/responseProcessApp/checkRegister") { r ->
        val u = users.byPhone(r.need("phone"))?.takeUnless { it.deleted } ?: fail("该手机号未注册，不能设为响应人")
        mapOf("userId" to u.userId, "name" to r.need("name"), "phone" to u.phone, "type" to 3, "typeStr" to "通知人")
    }

    post("~/responseProcessApp/updateDetails") { r ->
        val owner = users.need(r["userId"])
        val ids = (r.body["userIdList"]?.takeIf { it.isJsonArray } ?: fail("缺少参数userIdList")).asJsonArray.map { it.asString }.distinct()
        ids.forEach { users.need(it) }
        process(owner) += mapOf("appNoticeState" to r.int("appNoticeState"), "userIdList" to ids)
        "设置成功"
    }
}
