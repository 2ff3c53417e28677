// Stand-in backend: the province/city/district dictionary ("districts" of seed.json: districtId, name, level,
// parentId, sort letter) and the app's analytics events (health-store records of kind "event").
package com.fenrarex.jjyl.server

internal fun StubServer.locationRoutes() {
    val districts = seed.getAsJsonArray("districts").map { it.asJsonArray }.map { a ->
        mapOf("id" to a[0].asLong, "districtId" to a[0].asLong, "districtName" to a[1].asString, "level" to a[2].asInt,
            "parentId" to a[3].asLong, "sort" to a[4].asString, "createTime" to "2024-01-01 00:00:00")
    }
    fun children(parent: Any?) = districts.filter { it["parentId"] == parent }

    get("~/district/selectUserAddress") { r -> children(r["parentId"]?.toLong() ?: 0L) }

    get("~/district/selectDistrictId") { r ->
        var parent = 0L
        r.need("address").split(",").take(3).map { name ->
            val level = children(parent)
            (level.firstOrNull { it["districtName"] == name.trim() } ?: level.singleOrNull() ?: fail("未找到地区:$name"))
                .also { parent = it["districtId"] as Long }
        }
    }

    post("~/customEvent/recordCustomEvent") { r ->
        health.add(r["userId"].orEmpty(), "event", r.bodyMap())
        "记录成功"
    }
}
