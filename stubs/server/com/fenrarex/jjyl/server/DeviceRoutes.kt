// Stand-in backend: devices (bindings over the model catalog of seed.json "deviceModels", device warnings) and the
// outside device clouds behind them, kept in the devices store: the NB device platform (details), the bed-belt cloud
// (readings, alarm settings) and the JiAi bracelet cloud (ring phone, alarms, cycles, location mode, risk and voice
// messages); plus the file upload (medical-care uploadFile/FullPath).
package com.fenrarex.jjyl.server

internal fun StubServer.deviceRoutes() {
    val devices = table("devices")
    val models = seed["deviceModels"].asJsonArray.flatMap { it.asJsonObject["children"].asJsonArray }
        .map { gson.fromJson<Map<String, Any?>>(it, Map::class.java) }
    fun model(mdId: Any?) = models.firstOrNull { (it["mdId"] as Number).toInt() == mdId.toString().toDoubleOrNull()?.toInt() }
    fun Rec.model() = model(this["mdId"])!!
    fun bindings() = devices.all.filter { it.kind == "binding" }
    fun binding(sn: String) = bindings().firstOrNull { it["deviceSn"] == sn } ?: fail("设备未绑定")
    fun of(kind: String, sn: Any?, key: String = "imei") = devices.all.filter { it.kind == kind && it[key] == sn }
        .sortedWith(compareByDescending<Rec> { it.time }.thenByDescending { it.id })
    fun Req.slice(list: List<Rec>) = page(list)["rows"] as List<Rec>
    fun Rec.read() = apply { data["read"] = true }
    /** The owners whose devices a user sees: the relative of kin relation [kinId], or (0) the user and all relatives. */
    fun owners(userId: String, kinId: Int?) = if (kinId == null || kinId == 0) listOf(userId) + social.of(userId, "kin").map { it["kinUserId"] }
        else listOf(social.byId(kinId.toLong())?.takeIf { it.userId == userId }?.get("kinUserId") ?: fail("亲友关系不存在"))

    get("mgr/pensionEquipmentTypeFront/pETFPaget") { seed["deviceModels"] }

    get("~/device/getByUser") { r ->
        if ((users.need(r["handleId"]).profile["urgentPhone"] as String?).isNullOrBlank()) fail("请先完善个人信息", 100)
        val owner = users.need(r["userId"]).userId
        val kin = if (r.int("type") == 0) social.of(owner, "kin").associate { it["kinUserId"] to it["nickName"] } else emptyMap()
        bindings().filter { it.userId == owner || it.userId in kin }.map {
            val m = it.model()
            mapOf("id" to it.id, "type" to m["type"], "deviceSn" to it["deviceSn"], "deviceName" to m["name"],
                "deviceImg" to m["image"], "bindTime" to it.time, "nickName" to kin[it.userId])
        }
    }

    post("~/hme/bind") { r ->
        val m = model(r.need("mdId")) ?: fail("设备型号不存在")
        val owner = users.need(r["userId"]).userId
        val sn = r.need("deviceSn").trim()
        if (bindings().any { it["deviceSn"] == sn }) fail("该设备已被绑定")
        devices.add(owner, "binding", mutableMapOf("deviceSn" to sn, "mdId" to m["mdId"]))
        "绑定成功"
    }

    val unbind: Handler = { r ->
        users.need(r["userId"])
        val b = devices.byId(r.need("id").toDouble().toLong())?.takeIf { it.kind == "binding" } ?: fail("设备不存在")
        if (r["deviceSn"].let { it != null && it != b["deviceSn"] }) fail("设备信息不符")
        devices.remove(b.id)
        "解绑成功"
    }
    post("~/hme/unbind", unbind)
    post("~/hme/braceletUnbind", unbind)
    post("~/DeviceDetails/removeDevice", unbind)

    get("mgr/pensionEquipmentTypeFront/boundDeviceDetail") { r ->
        val b = binding(r.need("deviceSn"))
        mapOf("url" to b.model()["image"], "deviceModel" to b.model()["deviceModel"], "bat" to b["bat"],
            "alertTime" to of("warning", b["deviceSn"], "deviceSn").map { mapOf("time" to it.time, "content" to it["warningInfo"]) })
    }

    post("~/healthWarning/queryHealthWarningList") { r ->
        val list = r["deviceSn"]?.let { of("warning", it, "deviceSn") } ?: devices.all.filter { it.kind == "warning" && it.userId == r["userId"] }
        r.slice(list).map { w -> mapOf("createTime" to w.time, "readFlag" to w["readFlag"], "warningInfo" to w["warningInfo"]).also { w.data["readFlag"] = "1" } }
    }

    post("~/pensionBedBeltData/querySleepBedBeltInfo") { r ->
        val b = binding(r.need("deviceSn"))
        mapOf("status" to "离线", "electricity" to 0, "heartRate" to 0, "breathing" to 0, "commandType" to "0") + b.data +
            mapOf("id" to b.id, "userId" to b.userId, "deviceMode" to b.model()["deviceModel"], "deviceTime" to now(),
                "warningStatus" to if (of("warning", b["deviceSn"], "deviceSn").any { it["readFlag"] == "0" }) "未读" else "已读")
    }

    get("~/device/echoBedAlarmConfig") { r -> binding(r.need("deviceSn"))["bedAlarm"] ?: emptyMap<String, Any>() }

    post("~/device/saveOrUpdateBedAlarmConfig") { r ->
        val b = binding(r.need("deviceSn"))
        users.need(r["userId"])
        b.data["bedAlarm"] = r.bodyMap().apply { remove("deviceSn"); remove("userId") }
            .mapValues { (k, v) -> if (k.endsWith("Time")) v.toString().take(5) else v }
        "设置成功"
    }

    get("~/jiaiapp/getHomepage") { r ->
        val b = binding(r.need("imei"))
        mapOf("imei" to b["deviceSn"], "model" to b.model()["deviceModel"], "bat" to b["bat"], "ringPhone" to (b["ringPhone"] ?: ""),
            "message" to of("voice", b["deviceSn"]).any { it["read"] != true }, "warning" to of("risk", b["deviceSn"]).any { it["read"] != true })
    }

    post("~/jiaiapp/updateRingPhone") { r ->
        val b = binding(r.need("imei"))
        users.checkPhone(r.need("phone"))
        b.data["ringPhone"] = r["phone"]
        "修改成功"
    }

    // a clock's time of day is its record's time
    fun Req.clock() = bodyMap().filterKeys { it in listOf("name", "status", "mon", "tues", "wed", "thur", "fri", "sat", "sun") }
    post("~/jiaiapp/insertClock") { r ->
        val b = binding(r.need("imei"))
        r.need("name")
        devices.add(b.userId, "clock", (mapOf("imei" to b["deviceSn"], "alarmType" to "1", "hmeUserId" to b.userId.toInt()) + r.clock()).toMutableMap(), r.need("time"))
        "新增成功"
    }
    post("~/jiaiapp/updateClock") { r ->
        val c = devices.byId(r.need("id").toDouble().toLong())?.takeIf { it.kind == "clock" && it["imei"] == r["imei"] } ?: fail("闹钟不存在")
        c.data.putAll(r.clock())
        r["time"]?.let { c.time = it }
        "编辑成功"
    }
    get("~/jiaiapp/getClock") { r ->
        of("clock", binding(r.need("imei"))["deviceSn"]).sortedBy { it.time }.map { it.data + mapOf("id" to it.id, "alarmId" to it.id, "time" to it.time) }
    }
    get("~/jiaiapp/delClock") { r ->
        if (!devices.all.removeIf { it.kind == "clock" && it.id == r.need("id").toLong() }) fail("闹钟不存在")
        "删除成功"
    }

    get("~/jiaiapp/getHealthCycle") { r ->
        val b = binding(r.need("imei"))
        mapOf("id" to b.id, "hmeUserId" to b.userId.toInt(), "blood" to 60, "heart" to 60, "heat" to 60) + (b["cycle"] as Map<String, Any?>? ?: emptyMap())
    }
    post("~/jiaiapp/updateHealthCycle") { r ->
        val b = binding(r.need("imei"))
        if (r.int("id") != b.id.toInt()) fail("设备信息异常")
        b.data["cycle"] = listOf("blood", "heart", "heat").associateWith { r.int(it)?.takeIf { v -> v >= 3 } ?: fail("测量频率不能小于三分钟") }
        "修改成功"
    }

    get("~/jiaiapp/getLocationCycle") { r -> binding(r.need("imei")).let { mapOf("id" to it.id, "locationType" to (it["locationType"] ?: 1)) } }
    post("~/jiaiapp/updateLocationCycle") { r ->
        val b = binding(r.need("imei"))
        if (r.int("id") != b.id.toInt()) fail("设备信息异常")
        b.data["locationType"] = r.int("locationType")?.takeIf { it in 1..3 } ?: fail("定位模式不正确")
        "修改成功"
    }

    post("~/jiaiapp/getRiskMessage") { r ->
        r.slice(of("risk", binding(r.need("imei"))["deviceSn"])).map { it.read(); mapOf("createTime" to it.time, "type" to it["type"], "info" to it["info"]) }
    }

    post("~/jiaiapp/homeVoice") { r ->
        val who = owners(users.need(r["userId"]).userId, r.int("kinId"))
        val list = devices.all.filter { it.kind == "voice" && it.userId in who }.sortedWith(compareByDescending<Rec> { it.time }.thenByDescending { it.id })
        mapOf("items" to r.slice(list).reversed().map { it.read().data })
    }
    post("~/jiaiapp/sendVoice") { r ->
        val me = users.need(r["userId"])
        val b = binding(r.need("imei"))
        if (b.userId !in owners(me.userId, r.int("kinId"))) fail("无权向该设备发送消息")
        devices.add(b.userId, "voice", mutableMapOf("imei" to b["deviceSn"], "itemType" to 1, "voiceAddress" to r.need("voiceAddress"),
            "audioTime" to r["audioTime"], "headImage" to me.profile["headImage"], "read" to true))
        "发送成功"
    }

    post("medical-care/common/uploadFile/FullPath") { r -> files.put(r.files("file").firstOrNull() ?: fail("请选择文件")) }
}
