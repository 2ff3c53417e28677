// Stand-in backend: account and profile endpoints (SMS code, login, password, phone, unregister, profile and
// head image, weight baseline) over the users store.
package com.fenrarex.jjyl.server

internal fun StubServer.accountRoutes() {
    get("~/sendCode") { users.sendCode(it.need("phone")); "验证码已发送" }

    post("~/PensionUser/login") { r ->
        val user = when (r.int("type")) {
            // one-key login: the SecVerify stand-in's token is the device's line number
            1 -> r.need("token").filter(Char::isDigit).takeLast(11).let { users.byPhone(it) ?: users.register(it) }
            2 -> r.need("phone").let { users.checkCode(it, r["validateCode"]); users.byPhone(it) ?: users.register(it) }
            3 -> users.byPhone(r.need("phone"))?.takeIf { it.password == r["password"] } ?: fail("手机号或密码错误")
            else -> fail("不支持的登录方式")
        }
        if (user.deleted) fail("该账号已注销")
        ok(user.info(), "登录成功")
    }

    post("~/PensionUser/retrievePassword") { r ->
        val user = users.byPhone(r.need("phone"))?.takeUnless { it.deleted } ?: fail("该手机号未注册")
        val password = r.need("newPassword")
        users.checkCode(user.phone, r["validateCode"])
        user.password = password
        "密码修改成功"
    }

    post("~/PensionUser/updatePhone") { r ->
        val user = users.need(r["userId"])
        val phone = r.need("newPhone")
        users.checkPhone(phone)
        if (users.byPhone(phone).let { it != null && it != user }) fail("该手机号已被注册")
        users.checkCode(phone, r["validateCode"])
        user.phone = phone
        "手机号修改成功"
    }

    post("~/PensionUser/updateStatus") { users.need(it["userId"]).deleted = true; "账号已注销" }

    get("~/PensionUser/getByUserId") { users.need(it["userId"]).info() }

    get("~/PensionUser/queryWeightInformation") { if (users.need(it["userId"]).settings["weightBaseline"] == null) 0 else 1 }

    post("~/PensionUser/addWeightInformation") { r ->
        val user = users.need(r["userId"])
        val baseline = r.bodyMap().apply { remove("userId") }
        if (listOf("weight", "targetWeight", "height").any { r[it]?.toDoubleOrNull() == null }) fail("请输入正确的身高体重")
        user.settings["weightBaseline"] = baseline
        "录入成功"
    }

    /** PersonalInfoActivity's save: query fields merged, part `file` becomes the head image. */
    fun saveProfile(r: Req): String {
        val user = users.need(r["userId"])
        if (r["userName"].isNullOrBlank()) fail("请输入姓名")
        listOf("userName", "urgentPhone", "cardId", "intensityId").forEach { k -> r[k]?.let { user.profile[k] = it } }
        seed["groupMap"]?.asJsonObject?.getAsJsonArray("activity")?.map { it.asJsonObject }
            ?.firstOrNull { it["id"].asString == r["intensityId"] }?.let { user.profile["activeContent"] = it["parameter"].asString }
        r.files("file").firstOrNull { it.bytes.isNotEmpty() }?.let { user.profile["headImage"] = files.put(it) }
        return "保存成功"
    }
    post("~/PensionUser/update") { saveProfile(it) }
    post("~/PensionUser/add") { saveProfile(it) }
}
