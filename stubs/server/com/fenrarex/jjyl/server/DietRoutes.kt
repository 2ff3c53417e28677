// Stand-in backend: diet endpoints. The food catalog (categories, foods per 100 g with their nutrients,
// meal recommendations) is the "diet" dictionary of seed.json; each user's meals are health-store records
// of kind "diet" ({time 1 breakfast / 2 lunch / 3 dinner, foods}).
package com.fenrarex.jjyl.server

import java.util.Base64
import kotlin.math.roundToInt

internal fun StubServer.dietRoutes() {
    val diet = seed.getAsJsonObject("diet")
    val image = files.put(Base64.getDecoder().decode(diet["image"].asString), "image/png", "food.png")
    val elements = gson.fromJson(diet["elements"], List::class.java)
    val foods = diet["foods"].asJsonArray.map { gson.fromJson<Map<String, Any?>>(it, Map::class.java) }
    val kcal = diet["recommendedCalories"].asInt.toDouble()
    fun row(f: Map<String, Any?>) = f.filterKeys { it != "meal" && it != "elements" } + mapOf("foodId" to f["id"], "thumbImageUrl" to image)
    fun num(v: Any?) = v?.toString()?.toDoubleOrNull() ?: 0.0
    fun meal(rec: Rec) = num(rec["time"]).toInt()
    @Suppress("UNCHECKED_CAST") fun eaten(rec: Rec) = rec["foods"] as List<Map<String, Any?>>
    fun meals(r: Req, date: String) = health.of(users.need(r["userId"]).userId, "diet").filter { it.date == r.need(date) }
    fun round(v: Double) = ((v * 10).roundToInt() / 10.0).toString()

    get("~/dict/getList") { r -> if (r.int("type") == 5) gson.fromJson(diet["categories"], List::class.java).map { mapOf("category" to it) } else emptyList() }

    post("~/foodInfo/findByQuery") { r ->
        r.page(foods.filter { f -> r["category"].let { it == null || f["category"] == it } && (f["name"] as String).contains(r["name"] ?: "") }.map(::row))
    }

    get("~/foodInfo/queryElements") { r ->
        val food = foods.firstOrNull { num(it["id"]).toInt() == r.int("id") } ?: fail("该食物不存在")
        elements.zip(food["elements"] as List<*>).toMap() + ("id" to food["id"])
    }

    // Three foods of the meal at a time; "change" turns to the next three (kept per user and meal).
    fun recommend(r: Req, turn: Int): List<Map<String, Any?>> {
        val type = r.int("type")?.takeIf { it in 1..3 } ?: fail("餐次错误")
        val settings = users.need(r["userId"]).settings
        val list = foods.filter { num(it["meal"]).toInt() == type }
        val next = ((settings["dietTurn$type"] as Int? ?: 0) + turn) % ((list.size + 2) / 3)
        settings["dietTurn$type"] = next
        return list.drop(next * 3).take(3).map(::row)
    }
    get("~/foodInfo/dietRecommendation") { recommend(it, 0) }
    get("~/foodInfo/change") { recommend(it, 1) }

    post("~/dietData/addOrModifyDietRecords") { r ->
        val userId = users.need(r["userId"]).userId
        val time = r.int("time")?.takeIf { it in 1..3 } ?: fail("请选择餐次")
        val eaten = r.bodyMap()["foods"] as? List<*>
        if (eaten.isNullOrEmpty()) fail("请选择食品")
        health.of(userId, "diet").filter { it.date == now("yyyy-MM-dd") && meal(it) == time }.forEach { health.remove(it.id) }
        health.add(userId, "diet", mutableMapOf("time" to time, "foods" to eaten))
        "保存成功"
    }

    get("~/dietData/queryTodayDietaryIntake") { r ->
        val recs = meals(r, "time")
        fun items(time: Int) = recs.filter { meal(it) == time }.flatMap { rec -> eaten(rec).mapIndexed { i, f -> f + ("id" to "${rec.id}-$i") } }
        mapOf("id" to (recs.firstOrNull()?.id?.toString() ?: ""), "createTime" to (recs.firstOrNull()?.time ?: ""),
            "modifyTime" to (recs.lastOrNull()?.time ?: ""), "breakfast" to items(1), "lunch" to items(2), "dinner" to items(3),
            "caloriesEatenToday" to recs.flatMap(::eaten).sumOf { num(it["calories"]) }.roundToInt().toString(),
            "recommendedCalories" to kcal.roundToInt().toString())
    }

    // state 0 above, 1 below, 2 within 10% of the recommendation (carbohydrate 55%, fat 25%, protein 20% of the
    // energy; breakfast 30%, lunch 40%, dinner 30%).
    get("~/dietData/dietAnalysis") { r ->
        val recs = meals(r, "timeDay")
        fun of(key: String, share: Double, time: Int? = null): Map<String, Any> {
            val actual = recs.filter { time == null || meal(it) == time }.flatMap(::eaten).sumOf { num(it[key]) }
            val recommend = kcal * share
            return mapOf("state" to if (actual > recommend * 1.1) 0 else if (actual < recommend * 0.9) 1 else 2,
                "recommend" to round(recommend), "actual" to round(actual))
        }
        mapOf("car" to of("carbohydrates", 0.55 / 4), "fat" to of("fat", 0.25 / 9), "protein" to of("protein", 0.2 / 4),
            "mornK" to of("calories", 0.3, 1), "inK" to of("calories", 0.4, 2), "nightK" to of("calories", 0.3, 3))
    }
}
