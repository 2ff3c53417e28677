// Stand-in backend: fixed content from seed.json (splash image, app version).
package com.fenrarex.jjyl.server

internal fun StubServer.contentRoutes() {
    get("mgr/manager/startPage/getHomePage") { seed["splashImage"].asString }

    get("~/appVersion/checkVersion") { r ->
        val newest = gson.fromJson<MutableMap<String, Any?>>(seed["version"], MutableMap::class.java)
        newest + ("checkType" to isNewer(newest["newVersion"] as String, r.need("appVersion")))
    }
}

private fun isNewer(version: String, than: String): Boolean {
    val a = version.split('.').map { it.toIntOrNull() ?: 0 }
    val b = than.split('.').map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(a.size, b.size)) {
        val d = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
        if (d != 0) return d > 0
    }
    return false
}
