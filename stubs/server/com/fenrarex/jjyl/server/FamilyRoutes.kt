// Stand-in backend: family homes in the social store: "home" records (userId = creator; name, pet, address, invite
// code) and "homeUser" memberships (userId = member; homeId, status 0 invited / 1 joined, roleType 0 owner / 1 member).
package com.fenrarex.jjyl.server

internal fun StubServer.familyRoutes() {
    fun homeOrNull(id: Any?) = social.all.firstOrNull { it.kind == "home" && it.id == id.toString().toDoubleOrNull()?.toLong() }
    fun home(id: Any?) = homeOrNull(id) ?: fail("家庭不存在")
    fun memberships(homeId: Long) = social.all.filter { it.kind == "homeUser" && it["homeId"].toString().toDoubleOrNull()?.toLong() == homeId }
    fun membership(homeId: Long, userId: String) = memberships(homeId).firstOrNull { it.userId == userId }
    fun joined(m: Rec?) = m?.get("status").toString().startsWith("1")
    fun join(homeId: Long, user: User, status: Int, role: Int) =
        social.add(user.userId, "homeUser", mutableMapOf("homeId" to homeId, "status" to status, "roleType" to role))

    get("~/Home/getByUserId") { r ->
        val me = users.need(r["userId"])
        if (social.of(me.userId, "home").isEmpty()) {
            val h = social.add(me.userId, "home", mutableMapOf("name" to "${me.profile["userName"]}的家", "phone" to me.phone, "havePet" to 1))
            join(h.id, me, 1, 0)
        }
        social.of(me.userId, "homeUser").mapNotNull { m ->
            val h = homeOrNull(m["homeId"]) ?: return@mapNotNull null
            mapOf("homeId" to h.id, "homeName" to h["name"], "tuyaHomeId" to 0, "status" to m["status"], "userRole" to m["roleType"],
                "users" to memberships(h.id).filter(::joined).mapNotNull { j ->
                    users.all[j.userId]?.takeUnless { it.deleted }?.let {
                        mapOf("userId" to it.userId, "name" to it.profile["userName"], "phone" to it.phone,
                            "headImage" to (it.profile["headImage"] ?: ""), "roleType" to j["roleType"])
                    }
                })
        }
    }

    get("~/Home/getByHomeId") { r ->
        val h = home(r.need("homeId"))
        mapOf("homeId" to h.id, "createUserId" to h.userId, "status" to 0, "havePet" to 1) + h.data.filterKeys { it != "code" }
    }

    post("~/Home/update") { r ->
        val h = home(r.need("homeId"))
        if (h.userId != r["userId"]) fail("暂无权限修改家庭信息")
        if (r["name"].isNullOrBlank()) fail("请输入家庭名称")
        h.data += r.bodyMap().filterKeys { it != "homeId" && it != "userId" }
        "修改成功"
    }

    get("~/Home/addHomeAndCode") { r ->
        val h = home(r.need("homeId"))
        h.data.getOrPut("code") {
            generateSequence { "%08d".format(kotlin.random.Random.nextInt(100_000_000)) }.first { c -> social.all.none { it["code"] == c } }
        }
    }

    post("~/Home/joinHomeByCode") { r ->
        val me = users.need(r["userId"])
        val h = social.all.firstOrNull { it.kind == "home" && it["code"] == r.need("code") } ?: fail("邀请码无效")
        val m = membership(h.id, me.userId)
        if (joined(m)) fail("您已是该家庭成员")
        if (m != null) m.data["status"] = 1 else join(h.id, me, 1, 1)
        "加入成功"
    }

    post("~/HomeAndUser/inviteInfo") { r ->
        val h = home(r.need("homeId"))
        val user = users.byPhone(r.need("phone"))?.takeUnless { it.deleted } ?: fail("该账号未注册")
        val m = membership(h.id, user.userId)
        if (joined(m)) fail("该用户已是家庭成员")
        if (m != null) fail("已邀请，请等待对方同意")
        join(h.id, user, 0, 1)
        "邀请成功"
    }

    post("~/HomeAndUser/joinHome") { r ->
        val m = membership(home(r.need("homeId")).id, users.need(r["userId"]).userId)?.takeUnless(::joined) ?: fail("邀请不存在")
        if (r.int("status") == 0) m.data["status"] = 1 else social.remove(m.id)
        "操作成功"
    }

    get("~/HomeAndUser/deleteMember") { r ->
        val h = home(r.need("homeId"))
        if (h.userId == r["userId"]) fail("家庭创建者不能退出家庭")
        social.remove(membership(h.id, r.need("userId"))?.id ?: fail("该用户不是家庭成员"))
        "操作成功"
    }
}
