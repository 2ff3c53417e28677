// Stand-in backend: the relatives a user cares for (kinInformation/myKin), from the social store's kin records.
package com.fenrarex.jjyl.server

internal fun StubServer.myRelativesRoutes() {
    get("~/kinInformation/myKin") { r ->
        social.of(users.need(r["userId"]).userId, "kin").mapNotNull { k ->
            val kin = users.all.values.firstOrNull { it.userId == k["kinUserId"] && !it.deleted } ?: return@mapNotNull null
            mapOf("id" to k.id, "userId" to kin.userId, "nickName" to k["nickName"], "headImage" to (kin.profile["headImage"] ?: ""),
                "phone" to kin.phone, "relationCode" to k["relationCode"], "addDate" to k.date)
        }
    }
}
