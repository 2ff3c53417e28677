// Stand-in backend: the medical-care base (family-doctor teams and sign projects from seed.json, contracts, consult
// messages, health-check reservations, reports and health records in the "medical" store, the last two seeded for
// user 10001) and the main base's background images by type.
package com.fenrarex.jjyl.server

import java.time.LocalDate
import java.time.YearMonth

private fun StubServer.seedList(key: String): List<MutableMap<String, Any?>> =
    seed.getAsJsonArray(key).map { gson.fromJson<MutableMap<String, Any?>>(it, MutableMap::class.java) }

private fun Any?.str() = this?.toString().orEmpty()

private fun Any?.int() = (this as? Number)?.toInt() ?: this?.toString()?.toDoubleOrNull()?.toInt()

private fun StubServer.team(id: Any?) = seedList("medicalTeams").firstOrNull { it["teamId"].int() == id.int() }

private fun StubServer.contracts(userId: String) = table("medical").of(userId, "contract").reversed()

/** 0 in review, 1 signed, 2 can sign (none, rejected or expired). */
private fun StubServer.signState(userId: String) = when (contracts(userId).firstOrNull()?.get("stateType").int()) {
    0 -> 0; 1, 3 -> 1; else -> 2
}

private fun StubServer.member(u: User, signRe: Int) = u.profile["cardId"].toString().let { card ->
    mapOf("name" to u.profile["userName"], "phone" to u.phone, "cardId" to card.takeIf { u.profile["cardId"] != null }.orEmpty(),
        "age" to (if (card.length == 18) LocalDate.now().year - card.substring(6, 10).toInt() else 0),
        "sex" to (if (card.length == 18) card[16].digitToInt() % 2 else 2), "chrDisIds" to "", "signRe" to signRe, "selectStatus" to false)
}

/** A resident ID as the app checks it (GB 11643): 18 characters, a valid birth date and the matching check character. */
private fun String.isCardId() = matches(Regex("[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[\\dXx]")) &&
    "10X98765432"[(0 until 17).sumOf { (this[it] - '0') * listOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)[it] } % 11] == this[17].uppercaseChar()

private fun StubServer.reportsOf(userId: String): List<Map<String, Any?>> {
    val matched = users.need(userId).profile["cardId"]?.toString().orEmpty().isCardId()
    return table("medical").of(userId, "report").map { it.data + ("isCardId" to if (matched) 0 else 1) }.sortedByDescending { it["phyExamTime"].toString() }
}

private fun StubServer.reservedOn(day: String) = table("medical").all.count { it.kind == "reserve" && it["rezTime"] == day && it["rezType"].int() == 0 }

internal fun StubServer.medicalRoutes() {
    pointsRoutes()
    val medical = table("medical")
    get("~/app/img/getImgByType") { r -> seed.getAsJsonObject("appImages")[r.need("type")]?.asString ?: fail("图片不存在") }

    get("medical-care/doctor/team/sureSignList") { r ->
        val signed = contracts(users.need(r["userId"]).userId).firstOrNull { it["stateType"].int() in listOf(0, 1, 3) }
        seedList("medicalTeams").filter { signed == null || it["teamId"].int() == signed["teamId"].int() }
    }
    get("medical-care/team/member/list") { r ->
        val team = team(r.need("teamId")) ?: fail("医生团队不存在")
        seedList("medicalDoctors").filter { it["teamId"].int() == team["teamId"].int() }.onEach { it["teamName"] = team["teamName"] }
    }
    get("medical-care/medicalSignProject/signProjectList") { r ->
        users.need(r["userId"]); seedList("signProjects").sortedBy { it["sort"].int() }
    }
    get("medical-care/medicalSignProject/signProjectDetail") { r ->
        seedList("signProjects").firstOrNull { it["id"].int() == r.int("id") } ?: fail("套餐不存在")
    }

    post("medical-care/contract/add") { r ->
        val userId = users.need(r["userId"]).userId
        val team = team(r["teamId"]) ?: fail("医生团队不存在")
        val projects = r.need("projectId").split(",")
        if (projects.any { p -> seedList("signProjects").none { it["id"].int() == p.toIntOrNull() } }) fail("签约套餐不存在")
        listOf("signUserName", "signCardId", "signImgUrl").forEach { r.need(it) }
        users.checkPhone(r.need("signPhone"))
        if (signState(userId) != 2) fail("您已有签约申请,请勿重复签约")
        medical.add(userId, "contract", r.bodyMap().apply {
            remove("userId"); putAll(mapOf("stateType" to 1, "renewType" to 0, "auditNok" to 0, "teamName" to team["teamName"],
                "chiefName" to team["chiefName"], "teamHeadUrl" to team["teamHeadUrl"]))
        })
        "签约成功"
    }
    get("medical-care/contract/checkSign") { r -> signState(users.need(r["userId"]).userId) }
    post("medical-care/contract/pageByUserId") { r ->
        r.page(contracts(users.need(r["userId"]).userId).map { c ->
            mapOf("id" to c.id, "createTime" to c.time) + listOf("teamId", "teamName", "chiefName", "teamHeadUrl", "stateType", "renewType", "auditNok").associateWith { c[it] }
        })
    }
    get("medical-care/contract/noRenew") { r ->
        val id = r.need("teamId").toLong()
        val c = contracts(users.need(r["userId"]).userId).firstOrNull { it.id == id || it["teamId"].int()?.toLong() == id && it["stateType"].int() in listOf(1, 3) }
        if (c == null || c["stateType"].int() !in listOf(1, 3) || c["renewType"].int() != 0) fail("该签约无法取消续约")
        c.data["renewType"] = 1
        "已取消续约"
    }

    get("medical-care/sign/HomeMember/getMemberByUserId") { r ->
        val me = users.need(r["userId"]).userId
        val kin = social.all.filter { it.kind == "kin" && (it.userId == me || it["kinUserId"] == me) }
            .mapNotNull { users.all[if (it.userId == me) it["kinUserId"] else it.userId] }.map { member(it, 2) }
        val signed = contracts(me).flatMap { (it["usersParams"] as? List<*>).orEmpty() }.map { @Suppress("UNCHECKED_CAST") (it as Map<String, Any?>) + ("selectStatus" to false) }
        (kin + signed).distinctBy { it["cardId"].toString().ifEmpty { it["name"].toString() } }
    }

    post("medical-care/consult/singleConsultList") { r ->
        val userId = users.need(r["userId"]).userId
        val page = r.page(medical.of(userId, "consult").filter { it["teamId"].int() == r.int("teamId") }.reversed()
            .map { m -> m.data + ("id" to m.id) + ("headImage" to users.need(userId).profile["headImage"].str()) })
        page + ("rows" to (page["rows"] as List<*>).reversed())
    }
    post("medical-care/consult/add") { r ->
        val userId = users.need(r["userId"]).userId
        val team = team(r["teamId"]) ?: fail("医生团队不存在")
        if (signState(userId) != 1) fail("您尚未签约,无法咨询")
        val m = (r.bodyMap()["messageList"] as? List<*>)?.firstOrNull() as? Map<*, *> ?: fail("消息不能为空")
        val type = m["messageType"].int() ?: 0
        if (listOf("messageText", "messageUrl", "imageUrl").getOrNull(type)?.let { m[it].str() }.isNullOrBlank()) fail("消息不能为空")
        val rec = medical.add(userId, "consult", (mapOf("teamId" to team["teamId"], "type" to 2 * type + 1, "doctorHeadImage" to team["teamHeadUrl"],
            "audioTime" to m["audioTime"]?.toString()?.ifEmpty { null }) + listOf("messageText", "messageUrl", "imageUrl").associateWith { m[it].str() }).toMutableMap())
        rec.data + ("id" to rec.id)
    }
    get("medical-care/consult/recallMessage") { r ->
        val userId = users.need(r["userId"]).userId
        val m = medical.byId(r.need("id").toLong())?.takeIf { it.userId == userId && it.kind == "consult" && it["type"].int()!! % 2 == 1 } ?: fail("消息不存在")
        medical.remove(m.id)
        "撤回成功"
    }

    val capacity = seed.getAsJsonObject("healthCheck")["dailyQuota"].asInt
    post("medical-care/medical/rezPe/add") { r ->
        val userId = users.need(r["userId"]).userId
        r.need("rezName"); r.need("rezCardId"); users.checkPhone(r.need("rezPhone"))
        val day = runCatching { LocalDate.parse(r.need("rezTime")) }.getOrNull() ?: fail("预约日期格式错误")
        if (!day.isAfter(LocalDate.now())) fail("请选择明天及以后的日期")
        if (reservedOn(day.toString()) >= capacity) fail("该天预约已满,请选择其他日期")
        if (medical.of(userId, "reserve").any { it["rezTime"] == day.toString() && it["rezType"].int() == 0 }) fail("您已预约该天体检")
        medical.add(userId, "reserve", mutableMapOf("rezName" to r["rezName"], "rezPhone" to r["rezPhone"], "rezCardId" to r["rezCardId"],
            "rezTime" to day.toString(), "rezType" to 0, "type" to r.int("type"), "hospital" to seed.getAsJsonObject("healthCheck")["hospital"].asString,
            "userImg" to users.need(userId).profile["headImage"].str()))
        "预约成功"
    }
    post("medical-care/medical/rezPe/pageByUserId") { r ->
        r.page(medical.of(users.need(r["userId"]).userId, "reserve").reversed().map { it.data + ("id" to it.id) })
    }
    post("medical-care/medical/rezPe/offRezPe") { r ->
        val userId = users.need(r["userId"]).userId
        val rec = medical.byId(r.need("id").toLong())?.takeIf { it.userId == userId && it.kind == "reserve" } ?: fail("预约不存在")
        if (rec["rezType"].int() != 0) fail("该预约无法取消")
        rec.data["rezType"] = 2
        "取消成功"
    }
    get("medical-care/medical/rezPe/getQuotaCale") { r ->
        val month = runCatching { YearMonth.from(LocalDate.parse(r.need("time"))) }.getOrNull() ?: fail("日期格式错误")
        (1..month.lengthOfMonth()).map { month.atDay(it).toString() }.map { d ->
            val n = reservedOn(d)
            mapOf("time" to d, "number" to n, "type" to if (n >= capacity) 1 else 0, "message" to if (n >= capacity) "当天预约已满" else null)
        }
    }
    get("medical-care/medical/rezPe/getQuota") { r -> reservedOn(r.need("time")) }

    get("medical-care/healthRecord/getPersonalInfo") { r ->
        val u = users.need(r["userId"])
        val m = member(u, 0)
        medical.of(u.userId, "healthRecord").lastOrNull()?.data.orEmpty() + mapOf("userName" to m["name"], "phone" to u.phone,
            "idCard" to m["cardId"], "age" to m["age"].toString(), "sex" to if (m["sex"] == 1) "1" else "2", "headImage" to u.profile["headImage"].str(),
            "contactPhone" to u.profile["urgentPhone"].str())
    }
    get("medical-care/healthRecord/getMedicalReport") { r ->
        val list = reportsOf(users.need(r["userId"]).userId)
        (if (r["id"] == null) list.firstOrNull() else list.firstOrNull { it["id"].int() == r.int("id") }) ?: fail("暂无体检报告")
    }
    get("medical-care/healthRecord/getMedicalReportList") { r -> reportsOf(users.need(r["userId"]).userId).filter { it["isCardId"] == 0 } }
}
