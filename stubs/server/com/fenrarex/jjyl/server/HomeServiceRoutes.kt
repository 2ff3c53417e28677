// Stand-in backend: home service (pension-backend/). Catalogue from seed "homeService" (services, organisations, packages,
// staff, cancel reasons); the "orders" store holds "order" records (userId = who the order is for), one "workOrder" each
// (status 1 待确认 .. 5 已完成, 6 已取消; the staff side moves it) and "rate" records; an organisation's comment count and
// month's service count are counted from them. The user's home is read from the social store's "home"/"homeUser" records.
package com.fenrarex.jjyl.server

internal fun StubServer.homeServiceRoutes() {
    val hs = seed.getAsJsonObject("homeService")
    fun list(key: String) = hs.getAsJsonArray(key).map { gson.fromJson<MutableMap<String, Any?>>(it, MutableMap::class.java) }
    val services = list("services")
    val organs = list("organs")
    val combos = list("combos")
    val staff = list("staff")
    val reasons = list("cancelReasons")
    val orders = table("orders")
    fun num(v: Any?) = v?.toString()?.toDoubleOrNull()?.toInt()
    fun organ(id: Any?) = organs.firstOrNull { num(it["sysId"]) == num(id) } ?: fail("机构不存在")
    fun combo(id: Any?) = combos.firstOrNull { num(it["id"]) == num(id) } ?: fail("服务包不存在")
    fun name(userId: String) = users.all[userId]?.profile?.get("userName") ?: ""
    fun same(a: Any?, b: Any?) = a != null && if (num(a) != null) num(a) == num(b) else a == b
    fun all(kind: String, key: String, v: Any?) = orders.all.filter { it.kind == kind && same(it[key], v) }.reversed()
    fun works(orderId: Any?) = orders.all.filter { it.kind == "workOrder" && it["orderId"] == orderId }
    fun work(id: String?) = orders.all.firstOrNull { it.kind == "workOrder" && it["workOrderId"] == id } ?: fail("工单不存在")
    fun order(id: String?) = orders.all.firstOrNull { it.kind == "order" && it["orderId"] == id } ?: fail("订单不存在")
    fun status(o: Rec): Int = if (num(o["status"]) == 1) 1 else works(o["orderId"]).map { num(it["status"]) }.let { s ->
        when { s.isNotEmpty() && s.all { it == 5 } -> 2; 4 in s -> 3; 3 in s -> 4; else -> 0 }
    }
    fun orderSum(comboId: Any?) = orders.all.count { it.kind == "order" && num(it["serviceCombosId"]) == num(comboId) }
    fun rate(r: Rec) = name(r.userId).let { n ->
        mapOf("rateMark" to r["rateMark"], "rateMessage" to r["rateMessage"], "rateTime" to r.time, "user" to n, "buyerName" to n,
            "rateName" to n, "rateUserHeadUrl" to users.all[r.userId]?.profile?.get("headImage"))
    }
    fun avg(rates: List<Rec>) = if (rates.isEmpty()) "0" else "%.1f".format(rates.mapNotNull { num(it["rateMark"]) }.average())
    /** An organisation with its comments (number) and this month's orders not cancelled (workNumber, "月服务"). */
    fun organRow(o: Map<String, Any?>) = o + mapOf("number" to all("rate", "sysId", o["sysId"]).size.toString(),
        "workNumber" to all("order", "status", 0).count { it.time.startsWith(now("yyyy-MM")) && same(combo(it["serviceCombosId"])["sysId"], o["sysId"]) }.toString())
    fun comboRow(c: Map<String, Any?>) = c + mapOf("orderSum" to orderSum(c["id"]),
        "serviceName" to services.firstOrNull { num(it["id"]) == num(c["serviceId"]) }?.get("serviceName"))
    fun home(userId: String) = social.of(userId, "homeUser").filter { it["status"].toString().startsWith("1") }
        .firstNotNullOfOrNull { m -> social.all.firstOrNull { it.kind == "home" && it.id == num(m["homeId"])?.toLong() } }
        ?: social.of(userId, "home").firstOrNull()
    fun orderInfo(o: Rec, w: Rec): Map<String, Any?> {
        val c = combo(o["serviceCombosId"])
        val qty = num(o["quantity"]) ?: 1
        val served = works(o["orderId"]).filter { num(it["status"]) == 5 }.sumOf { num(it["quantity"]) ?: 0 }
        val s = staff.firstOrNull { num(it["staffId"]) == num(w["staffId"]) }
        return s.orEmpty() + o.data + mapOf("status" to status(o), "createTime" to o.time, "buyerName" to name(o.userId),
            "buyerPhone" to users.all[o.userId]?.phone, "payment" to o["payment"], "apptTime" to (o["apptTime"] ?: o["expirationDate"]),
            "homeAdder" to listOf("province", "city", "area", "detaAddress", "roomNo").joinToString("") { o[it]?.toString().orEmpty() },
            "serviceName" to organ(c["sysId"])["serviceName"], "sysId" to c["sysId"], "comboName" to c["comboName"],
            "serviceCombosName" to c["comboName"], "serviceItemName" to c["comboName"], "comboStatus" to (c["comboStatus"] ?: 0),
            "serviceDuration" to c["serviceDuration"], "serviceCombosType" to c["servicePackageType"], "standardCosts" to c["standardCosts"],
            "quantity" to qty, "serviceTimesQuantity" to qty, "servedQuantity" to served, "residueQuantity" to qty - served,
            "ongoingQuantity" to works(o["orderId"]).filter { num(it["status"]) in 3..4 }.sumOf { num(it["quantity"]) ?: 0 },
            "buyerRate" to (w["buyerRate"] ?: 0), "snapshot" to "", "rates" to all("rate", "orderId", o["orderId"]).map(::rate),
            "workOrderId" to w["workOrderId"], "workStatus" to w["status"], "workApptTime" to w["apptTime"],
            "workBuyerName" to name(o.userId), "workPayment" to o["payment"], "workOrderMessage" to o["orderMessage"])
    }

    get("pension-backend/pensionServices/selectFixedServiceList") { it.page(services) }
    get("pension-backend/pensionServices/selectServiceNameList") { services }
    get("pension-backend/shopData/appMapHomePage") { organs.map(::organRow) }
    get("pension-backend/shopData/appMapHomePageTwo") { r -> organRow(organ(r.need("sysId"))) + ("rateMark" to avg(all("rate", "sysId", r["sysId"]))) }
    get("pension-backend/shopData/viewDetailsBySysId") { organ(it.need("sysId")) }
    get("pension-backend/shopData/viewCommentsBySysId") { r -> r.page(all("rate", "sysId", r.need("sysId")).map(::rate)) }
    post("pension-backend/pensionServiceCombos/servicePagList") { r ->
        organ(r.need("sysId"))
        r.page(combos.filter { num(it["sysId"]) == r.int("sysId") && num(it["comboStatus"]) != 1 && (r["serviceId"] == null || num(it["serviceId"]) == r.int("serviceId")) }.map(::comboRow))
    }
    get("pension-backend/pensionServiceCombos/getInfoById") { comboRow(combo(it.need("id"))) }
    post("pension-backend/pensionServiceCombos/selectServicePackageList") { r ->
        val lat = r["latitude"]?.toDoubleOrNull()
        val lon = r["longitude"]?.toDoubleOrNull()
        r.page(combos.filter { num(it["comboStatus"]) != 1 && (r["serviceId"] == null || num(it["serviceId"]) == r.int("serviceId")) }
            .map { c ->
                val o = organ(c["sysId"])
                val d = if (lat == null || lon == null) 0.0 else Math.hypot(o["addressLatitude"].toString().toDouble() - lat, o["addressLongitude"].toString().toDouble() - lon)
                d to mapOf("sysId" to c["sysId"], "serviceId" to c["serviceId"], "serviceName" to o["serviceName"], "comboName" to c["comboName"],
                    "cost" to c["cost"], "orderSum" to orderSum(c["id"]), "avgScore" to avg(all("rate", "comboId", c["id"])), "serviceImage" to c["comboImg"])
            }.sortedBy { it.first }.map { it.second })
    }
    get("pension-backend/hks/order/cancellationReasonList") { reasons }
    get("pension-backend/hks/order/getKinUserInfo") { r ->
        val u = users.need(r["userId"])
        val h = home(u.userId) ?: fail("未查询到家庭信息，请先创建家庭")
        listOf("province", "provinceId", "city", "cityId", "area", "areaId", "detaAddress").associateWith { h[it]?.toString().orEmpty() } +
            mapOf("userName" to u.profile["userName"], "phone" to u.phone, "homeId" to h.id, "roomNo" to h["roomNo"],
                "homeLat" to h["lat"]?.toString().orEmpty(), "homeLon" to h["lon"]?.toString().orEmpty())
    }
    get("pension-backend/pensionServiceCombos/getAssociatedOrNot") { r ->
        if (orders.of(users.need(r["userId"]).userId, "order").any { num(it["serviceCombosId"]) == r.int("id") && status(it) != 1 }) 1 else 0
    }
    post("pension-backend/hks/order/addOrder") { r ->
        val u = users.need(r["userId"])
        val c = combo(r.need("serviceCombosId"))
        if (num(c["comboStatus"]) == 1) fail("该服务包已下架")
        if (home(u.userId)?.id != r.need("homeId").toDouble().toLong()) fail("家庭信息异常")
        if (num(c["servicePackageType"]) == 1 && r["apptTime"].isNullOrBlank()) fail("请选择预约时间")
        val qty = r.int("quantity") ?: 0
        if (qty < 1) fail("请选择数量")
        val o = orders.add(u.userId, "order", r.bodyMap().apply { remove("userId"); put("status", 0) })
        o.data["orderId"] = "HS" + now("yyyyMMddHHmmss") + o.id
        orders.add(u.userId, "workOrder", mutableMapOf("orderId" to o["orderId"], "status" to 1, "buyerRate" to 0, "quantity" to qty,
            "apptTime" to (r["apptTime"] ?: r["expirationDate"]), "staffId" to staff.firstOrNull { num(it["sysId"]) == num(c["sysId"]) }?.get("staffId")))
            .also { it.data["workOrderId"] = "GD" + now("yyyyMMddHHmmss") + it.id }
        o["orderId"]
    }
    post("pension-backend/hks/order/userOrderList") { r ->
        val type = r.int("queryType") ?: 0
        r.page(orders.of(users.need(r["userId"]).userId, "order").reversed().filter {
            when (type) { 1 -> status(it) in listOf(0, 3, 4); 2 -> status(it) == 2; else -> true }
        }.map { orderInfo(it, works(it["orderId"]).last()) })
    }
    get("pension-backend/hks/order/appOrderDetails") { r -> order(r.need("orderId")).let { orderInfo(it, works(it["orderId"]).last()) } }
    post("pension-backend/hks/order/app/cancelAppt") { r ->
        val o = order(r.need("orderId"))
        if (o.userId != r["userId"]) fail("无权操作该订单")
        if (status(o) !in listOf(0, 4)) fail("当前订单状态不可取消")
        reasons.firstOrNull { num(it["id"]) == r.int("cancellationReasonTypeId") } ?: fail("请选择取消原因")
        o.data += mapOf("status" to 1, "cancellationReasonTypeId" to r.int("cancellationReasonTypeId"), "reason" to r["reason"])
        works(o["orderId"]).forEach { it.data["status"] = 6 }
        "订单取消成功"
    }
    post("pension-backend/hksWorkOrder/appWorkOrderPageList") { r ->
        val type = r.int("queryType") ?: 0
        r.page(orders.of(users.need(r["userId"]).userId, "workOrder").reversed().filter { w ->
            (r["orderId"].isNullOrBlank() || w["orderId"] == r["orderId"]) &&
                when (type) { 1 -> num(w["status"]) in 1..4; 2 -> num(w["status"]) == 5 && num(w["buyerRate"]) == 0; else -> true }
        }.map { w -> orderInfo(order(w["orderId"] as String), w) + ("status" to w["status"]) })
    }
    post("pension-backend/hksWorkOrder/workOrderInfo") { r ->
        val w = work(r.need("workOrderId"))
        val rates = all("rate", "staffId", w["staffId"])
        orderInfo(order(w["orderId"] as String), w) + mapOf("status" to w["status"], "rateAvgMark" to avg(rates), "rates" to rates.take(3).map(::rate))
    }
    post("pension-backend/hks/order/app/appraise") { r ->
        val u = users.need(r["userId"])
        val w = work(r.need("workOrderId"))
        if (num(w["status"]) != 5) fail("服务尚未完成，暂不能评价")
        if (num(w["buyerRate"]) != 0) fail("该工单已评价")
        val mark = r.int("rateMark")?.takeIf { it in 1..5 } ?: fail("请选择评分")
        val c = combo(order(w["orderId"] as String)["serviceCombosId"])
        orders.add(u.userId, "rate", mutableMapOf("workOrderId" to w["workOrderId"], "orderId" to w["orderId"], "comboId" to c["id"],
            "sysId" to c["sysId"], "staffId" to w["staffId"], "rateMark" to mark.toString(), "rateMessage" to r["rateMessage"].orEmpty()))
        w.data["buyerRate"] = 1
        "评价成功"
    }
    post("pension-backend/pensionServiceCombos/getAllRate") { r ->
        r.page(all("rate", "comboId", r.need("id")).filter { r["state"] != null || it["rateMessage"].toString().isNotBlank() }.map(::rate))
    }
    post("pension-backend/hks/order/app/ratePage") { r -> r.page(all("rate", "staffId", r.need("staffId")).map(::rate)) }
}
