// Stand-in backend: medication reminders and their intake log (remind store, kinds "medication" and "intake"),
// the drug catalogue and drug units (seed.json "drugs", "drugUnits").
package com.fenrarex.jjyl.server

import java.time.LocalDate
import java.time.temporal.ChronoUnit

private val detailKeys = listOf("id", "drugId", "drugName", "drugNum", "drugSpecifications", "drugType", "drugUnit")

internal fun StubServer.medicationRoutes() {
    val remind = table("remind")
    var detailIds = 0L
    val drugs = seed["drugs"].asJsonArray.map { gson.fromJson<Map<String, Any?>>(it, Map::class.java) }
    fun reminder(r: Req) = remind.byId(r.need("id").toLong())
        ?.takeIf { it.kind == "medication" && it.userId == users.need(r["userId"]).userId } ?: fail("用药提醒不存在")
    fun takenToday(rec: Rec) = remind.of(rec.userId, "intake").lastOrNull { it["reminderId"] == rec.id && it.date == now("yyyy-MM-dd") }
    fun row(rec: Rec): Map<String, Any?> {
        val intakes = remind.of(rec.userId, "intake").filter { it["reminderId"] == rec.id && it["state"] == 1 }
        return rec.data + mapOf("id" to rec.id.toString(), "medicationId" to rec.id.toString(), "userId" to rec.userId,
            "lastReminder" to (intakes.lastOrNull()?.time ?: ""), "reminders" to intakes.size, "state" to (takenToday(rec)?.get("state") ?: 0))
    }

    post("~/medicationReminder/addOrModifyMedicationReminder") { r ->
        val userId = users.need(r["userId"]).userId
        val time = r.need("medicationTime").takeIf { it.matches(Regex("\\d{2}:\\d{2}")) } ?: fail("服药时间格式错误")
        val frequency = r.int("medicationFrequency")?.takeIf { it in 0..7 } ?: fail("服药频率错误")
        val details = r.body["medicationDetailDtoList"]?.takeIf { it.isJsonArray && it.asJsonArray.size() > 0 }?.asJsonArray ?: fail("请选择药品")
        val list = details.map { d ->
            val m = gson.fromJson<Map<String, Any?>>(d, Map::class.java)
            detailKeys.associateWith { k -> m[k]?.toString() ?: if (k == "id") (++detailIds).toString() else "" }
        }
        val data = mutableMapOf<String, Any?>("medicationTime" to time, "medicationFrequency" to frequency.toString(), "medicationDetailDtoList" to list)
        if (r["id"] == null) { remind.add(userId, "medication", data); "添加成功" } else { reminder(r).data.putAll(data); "修改成功" }
    }

    get("~/medicationReminder/queryMedicationReminderList") { r ->
        val today = LocalDate.now()
        remind.of(users.need(r["userId"]).userId, "medication").filter {
            ChronoUnit.DAYS.between(LocalDate.parse(it.date), today) % ((it["medicationFrequency"] as String).toLong() + 1) == 0L
        }.sortedBy { it["medicationTime"] as String }.map(::row)
    }

    get("~/medicationReminder/taMedicine") { r ->
        val rec = reminder(r)
        val state = r.int("state") ?: fail("缺少参数state")
        takenToday(rec)?.data?.set("state", state)
            ?: remind.add(rec.userId, "intake", mutableMapOf("reminderId" to rec.id, "state" to state, "medicationTime" to rec["medicationTime"],
                "medicationDetailDtoList" to rec["medicationDetailDtoList"]))
        if (state == 1) "已服药" else "已取消服药"
    }

    get("~/medicationReminder/deleteMedicationReminder") { r -> remind.remove(reminder(r).id); "删除成功" }

    post("~/medicationReminder/appMedicationRecordList") { r ->
        r.page(remind.of(users.need(r["userId"]).userId, "intake").asReversed().map { it.data - "reminderId" + ("createTime" to it.time) })
    }

    get("~/drugInfo/queryDrugList") { r -> drugs.filter { it["category"] == r.need("drugType") } }

    post("~/drugInfo/findByQuery") { r ->
        val key = r["nameGeneric"].orEmpty().trim()
        r.page(drugs.filter { (it["nameGeneric"] as String).contains(key) || (it["nameTrade"] as String).contains(key) })
    }

    get("~/dict/getDrugUnitList") { gson.fromJson(seed["drugUnits"], List::class.java) }
}
