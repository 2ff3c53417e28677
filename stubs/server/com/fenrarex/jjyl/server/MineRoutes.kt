// Stand-in backend: the Mine tab's endpoints: notification inbox (social store, kind "notice"), reminder
// switches (users settings) and detection reminders (remind store), feedback with pictures and replies
// (feedback store), invite codes (users settings; the inviter earns points type 10), service hotlines (seed.json).
package com.fenrarex.jjyl.server

import java.util.Base64

internal fun StubServer.mineRoutes() {
    get("~/kinInformation/information") { r ->
        val me = users.need(r["userId"]).userId
        val size = r.int("pageSize") ?: 10
        val all = social.all.filter { it.userId == me && it.kind == "notice" }.sortedByDescending { it.time }
        mapOf("records" to r.page(all.map { it.data + mapOf("id" to it.id, "createTime" to it.time) })["rows"],
            "total" to all.size, "size" to size, "pages" to (all.size + size - 1) / size)
    }

    post("~/kinInformation/read") { r ->
        social.byId(r["id"]?.toDoubleOrNull()?.toLong())?.takeIf { it.kind == "notice" }?.data?.set("isRead", 1) ?: fail("消息不存在")
        "操作成功"
    }

    val fitKeys = mapOf(1 to "newsState", 2 to "medState", 3 to "testState")
    @Suppress("UNCHECKED_CAST")
    fun fit(r: Req) = users.need(r["userId"]).settings.getOrPut("fit") {
        mutableMapOf("newsState" to true, "medState" to true, "testState" to true, "houseKeepingState" to false)
    } as MutableMap<String, Any?>
    get("~/appWarnFit/getFit") { fit(it) }
    post("~/appWarnFit/updateFit") { r ->
        fit(r)[fitKeys[r.int("warnType")] ?: fail("不支持的提醒类型")] = r.need("openType").toBoolean()
        "设置成功"
    }
    post("~/appWarnFit/updateTheftRisk") { r -> fit(r)["houseKeepingState"] = r.need("openType").toBoolean(); "设置成功" }

    val remind = table("remind")
    get("~/detectionEvent/queryList") { r ->
        remind.of(users.need(r["userId"]).userId, "detection").sortedBy { it["remindTime"].toString() }
            .map { mapOf("id" to it.id.toString(), "eventName" to it["eventName"], "remindTime" to it["remindTime"]) }
    }
    post("~/detectionEvent/addDetectionEvent") { r ->
        val me = users.need(r["userId"]).userId
        val time = r.need("remindTime").takeIf { it.matches(Regex("\\d\\d:\\d\\d")) } ?: fail("提醒时间格式错误")
        remind.add(me, "detection", mutableMapOf("eventName" to r.need("eventName"), "remindTime" to time))
        "添加成功"
    }
    get("~/detectionEvent/deleteReminderEvent") { r ->
        val me = users.need(r["userId"]).userId
        remind.byId(r.need("id").toLong())?.takeIf { it.userId == me && it.kind == "detection" } ?: fail("提醒不存在")
        remind.remove(r.need("id").toLong())
        "删除成功"
    }

    val feedback = table("feedback")
    @Suppress("UNCHECKED_CAST")
    fun Rec.replies() = data.getOrPut("replies") { ArrayList<Map<String, Any?>>() } as MutableList<Map<String, Any?>>
    fun mine(r: Req, id: String) = feedback.byId(r.need(id).toDouble().toLong())
        ?.takeIf { it.kind == "feedback" && it.userId == users.need(r["userId"]).userId } ?: fail("反馈不存在")
    post("~/feedback/addFeedback") { r ->
        val me = users.need(r["userId"]).userId
        users.checkPhone(r.need("phone"))
        val content = String(Base64.getDecoder().decode(r.need("content")), Charsets.UTF_8).takeIf { it.isNotBlank() } ?: fail("反馈内容不能为空！")
        val data = mutableMapOf<String, Any?>("content" to content, "imgUrl" to r.files("files").map { files.put(it) })
        listOf("phone", "phoneBrand", "phoneModel", "phoneSystems", "systemsModel").forEach { data[it] = r[it] }
        feedback.add(me, "feedback", data)
        "提交成功"
    }
    get("~/feedback/pageFeedback") { r ->
        val list = feedback.of(users.need(r["userId"]).userId, "feedback").reversed().map { f ->
            mapOf("id" to f.id.toString(), "content" to f["content"], "feedbackTime" to f.time, "imgUrl" to f["imgUrl"],
                "replyType" to if (f.replies().any { (it["userType"] as Number).toInt() == 1 }) 1 else 0)
        }
        r.page(list) + ("total" to list.size.toString())
    }
    get("~/feedback/pageReplyInfo") { r ->
        val f = feedback.byId(r.need("feedbackId").toLong())?.takeIf { it.kind == "feedback" } ?: fail("反馈不存在")
        val rows = f.replies().map { it + ("feedbackId" to f.id.toString()) }
        r.page(rows) + ("total" to rows.size.toString())
    }
    post("~/feedback/replyFeedback") { r ->
        mine(r, "feedbackId").replies() += mapOf("replyContent" to r.need("replyContent"), "replyTime" to now(), "userType" to 0)
        "回复成功"
    }
    delete("~/feedback/deleteFeedback") { r -> feedback.remove(mine(r, "id").id); "删除成功" }

    fun code(u: User) = "YQ" + u.userId
    get("~/PensionUser/gainInviteCode") { r -> mapOf("inviteCode" to code(users.need(r["userId"]))) }
    get("~/PensionUser/inviteState") { r -> users.need(r["userId"]).settings["invitedBy"] ?: "" }
    post("~/PensionUser/enterInviteCode") { r ->
        val me = users.need(r["userId"])
        val code = r.need("inviteCode").trim()
        if (me.settings["invitedBy"] != null) fail("您已填写过邀请码")
        val inviter = users.all.values.firstOrNull { !it.deleted && code(it) == code } ?: fail("邀请码不存在")
        if (inviter == me) fail("不能填写自己的邀请码")
        me.settings["invitedBy"] = code
        health.add(inviter.userId, "points", mutableMapOf("type" to 10, "score" to 10))
        "提交成功"
    }

    get("~/serviceHotline/getHotlineList") { seed["hotlines"] }
}
