// Stand-in backend: relatives ("kin") in the social store: kin records (userId cares for kinUserId; nickName and
// relationCode are the carer's words for the other, kinNickName and kinRelationCode the other's), single-use kin
// codes (24 h), invitations and applications sent as notices (type 0 invite / 1 apply) and approved; the
// relationship dictionary (seed.json "relations").
package com.fenrarex.jjyl.server

internal fun StubServer.myRelativesRoutes() {
    val relations = seed["relations"].asJsonArray.map { gson.fromJson<Map<String, Any?>>(it, Map::class.java) }
    fun relation(code: Any?) = relations.firstOrNull { it["id"].int() == code.int() }?.get("parameter") ?: ""
    fun kin() = social.all.filter { it.kind == "kin" }
    fun kin(carer: String, cared: String) = kin().firstOrNull { it.userId == carer && it["kinUserId"] == cared }
    /** A RelativesInfoEntity of relation [k] seen by the carer ([mine]) or by the one cared for. */
    fun info(k: Rec, mine: Boolean): Map<String, Any?>? {
        val other = users.all[if (mine) k["kinUserId"] else k.userId]?.takeUnless { it.deleted } ?: return null
        val code = if (mine) k["relationCode"] else k["kinRelationCode"]
        val nick = (if (mine) k["nickName"] else k["kinNickName"])?.toString()?.takeIf { it.isNotBlank() } ?: other.profile["userName"]
        return mapOf("id" to k.id, "userId" to other.userId, "nickName" to nick, "headImage" to (other.profile["headImage"] ?: ""),
            "phone" to other.phone, "relation" to relation(code), "relationCode" to (code ?: 0), "addDate" to k.date)
    }
    fun code(kinCode: String) = social.all.firstOrNull { it.kind == "kinCode" && it["code"] == kinCode && it.time >= dayAgo() } ?: fail("亲友码无效或已过期")
    fun other(me: User, phone: String?) = users.byPhone(phone ?: "")?.takeUnless { it.deleted }?.also { if (it == me) fail("不能添加自己为亲友") }
        ?: fail("该手机号未注册")
    fun notify(to: User, from: User, type: Int, content: String, extra: Map<String, Any?>) = social.add(to.userId, "notice",
        (mapOf("type" to type, "handleType" to 0, "isRead" to 0, "content" to content, "senderName" to from.profile["userName"],
            "senderPhone" to from.phone, "senderId" to from.userId) + extra).toMutableMap())

    get("~/dict/getRelativesList") { relations }

    get("~/kinInformation/kinList") { r ->
        val me = users.need(r["userId"]).userId
        mapOf("concernMe" to kin().filter { it["kinUserId"] == me }.mapNotNull { info(it, false) },
            "myConcerns" to kin().filter { it.userId == me }.mapNotNull { info(it, true) })
    }

    get("~/kinInformation/myKin") { r -> social.of(users.need(r["userId"]).userId, "kin").mapNotNull { info(it, true) } }

    get("~/kinInformation/kinCode") { r ->
        val me = users.need(r["userId"]).userId
        social.all.removeIf { it.kind == "kinCode" && it.userId == me }
        val code = generateSequence { "%06d".format(kotlin.random.Random.nextInt(1_000_000)) }.first { c -> social.all.none { it["code"] == c } }
        social.add(me, "kinCode", mutableMapOf("code" to code))
        code
    }

    get("~/kinInformation/getPhone") { r -> users.need(code(r.need("kinCode")).userId).phone }

    post("~/kinInformation/send/apply") { r ->
        val me = users.need(r["userId"])
        val relationCode = r.need("relationCode")
        val target = when (r.int("applyType")) {
            1, 2 -> code(r.need("kinCode")).let { c -> social.remove(c.id); users.need(c.userId) }.also { if (it == me) fail("不能添加自己为亲友") }
            3 -> other(me, r["phone"])
            else -> fail("不支持的添加方式")
        }
        if (kin(me.userId, target.userId) != null) fail("已是您关心的亲友")
        val fields = mapOf("nickName" to r["nickName"].orEmpty(), "relationCode" to relationCode)
        if (r.int("applyType") == 3) notify(target, me, 1, "${me.profile["userName"]}申请关心您", fields)
        else social.add(me.userId, "kin", (fields + ("kinUserId" to target.userId)).toMutableMap())
        "操作成功"
    }

    post("~/kinInformation/send/invitations") { r ->
        val me = users.need(r["userId"])
        val target = other(me, r.need("phone"))
        if (kin(target.userId, me.userId) != null) fail("对方已在关心您")
        notify(target, me, 0, "${me.profile["userName"]}邀请您关心TA", mapOf("nickName" to r["nickName"].orEmpty()))
        "操作成功"
    }

    post("~/kinInformation/approve") { r ->
        val n = social.byId(r.id())?.takeIf { it.kind == "notice" && it["type"].int() in 0..1 } ?: fail("消息不存在")
        if (n["handleType"].int() == 1) fail("该消息已处理")
        val invite = n["type"].int() == 0
        val (carer, cared) = if (invite) n.userId to n["senderId"].toString() else n["senderId"].toString() to n.userId
        users.need(carer); users.need(cared)
        if (kin(carer, cared) == null) social.add(carer, "kin", if (invite)
            mutableMapOf("kinUserId" to cared, "nickName" to r["nickName"], "relationCode" to r.need("relationCode"), "kinNickName" to n["nickName"])
            else mutableMapOf("kinUserId" to cared, "nickName" to n["nickName"], "relationCode" to n["relationCode"], "kinNickName" to r["nickName"]))
        n.data += mapOf("handleType" to 1, "isRead" to 1)
        "操作成功"
    }

    post("~/kinInformation/update/kinInfo") { r ->
        val k = social.byId(r.id())?.takeIf { it.kind == "kin" } ?: fail("亲友关系不存在")
        if (r.int("type") == 1) k.data += mapOf("nickName" to r["nickName"], "relationCode" to (r["relationCode"] ?: k["relationCode"]))
        else k.data["kinNickName"] = r["nickName"]
        "操作成功"
    }

    post("~/kinInformation/cancel") { r ->
        if (!social.all.removeIf { it.kind == "kin" && it.id == r.id() }) fail("亲友关系不存在")
        "操作成功"
    }
}

private fun Any?.int() = this?.toString()?.toDoubleOrNull()?.toInt()
private fun Req.id() = need("id").toDouble().toLong()
private fun dayAgo() = java.time.LocalDateTime.now().minusDays(1).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
