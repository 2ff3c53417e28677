/*
 * Robolectric UI tests for health readings. They cover normal-mode entry from the dashboard,
 * elder-mode entry, the first weight profile, the advice shown after each entry, and the elder
 * metric pages. start() logs in and opens the health tab, tap() clicks a tile by climbing from its
 * title to an ancestor with a click listener, enter() fills and confirms the elder input form, and
 * stored() seeds readings on the server. page() opens a metric first for the relative 10001 as
 * 10002, where it is read only, then for 10002 himself, where 数据解读 and entry are offered. Every
 * test checks what is shown against host.server.health records or user settings.
 */
package com.fenrarex.jjyl.jobs

import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.fenrarex.jjyl.AppHost
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.relatives.RelativesInfoEntity
import com.fenrarex.jjyl.ui.dialog.InputWeightInformationDialog
import com.fenrarex.jjyl.ui.eldermode.healthmanager.ElderModelFunctionActivity
import com.fenrarex.jjyl.ui.health.DataEntryForElderModeActivity
import com.fenrarex.jjyl.ui.health.HealthManagementFragment
import com.fenrarex.jjyl.ui.health.InputDetailActivity
import com.fenrarex.jjyl.ui.relatives.RelativesManger
import com.fenrarex.jjyl.weight.YBarChart
import com.fenrarex.jjyl.weight.YLineChart
import com.torsavik.comment.state.ResultState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Health data entry (normal and elder mode), the first weight profile, the entry's advice, the elder metric pages. */
@RunWith(RobolectricTestRunner::class)
class HealthDataJobsTest {
    /**
     * JUnit builds a new instance for each test method, so each test has its own AppHost.
     */
    private val host = AppHost()

    @After
    fun stop() = host.stop()

    /**
     * By default the user is 10001 in elder mode, which lands on the elder health page.
     */
    private fun start(userId: String = "10001", elder: Boolean = true) {
        host.loggedIn(userId, elder).launch()
        host.idle(4_500)
        host.click(host.top.findViewById<View>(R.id.health_management))
    }

    /** Taps a list tile by its title (the tile, not its label, takes the click). */
    private fun tap(text: String) {
        shows(text)
        // first() throws if no ancestor of the label has a click listener.
        host.click(generateSequence(host.view(text)) { it.parent as? View }.first { it.hasOnClickListeners() })
    }

    private fun shows(vararg texts: String) = host.waitFor("${texts.toList()}") { host.texts().containsAll(texts.toList()) }

    private fun text(id: Int) = host.top.findViewById<TextView>(id).text.toString()

    /**
     * Only each record's data map is kept, so assertions compare plain key/value maps.
     */
    private fun records(userId: String, kind: String) = host.server.health.of(userId, kind).map { it.data }

    /** Elder entry: types the values, confirms, and closes the result with 我知道了. */
    private fun enter(values: List<String>, vararg result: String) {
        // The first value goes to input_et_one and any later one to input_et_two, as with
        // systolic/diastolic.
        values.forEachIndexed { i, v -> host.top.findViewById<EditText>(if (i == 0) R.id.input_et_one else R.id.input_et_two).setText(v) }
        host.click("确定")
        // The first 确定 submits the form and the second confirms the upload prompt.
        // confirmCancelSendsNothingAndResultBackKeepsTheEntry shows that a 取消 here sends nothing.
        host.click("确定")
        shows(*result)
        host.click("我知道了")
    }

    /** A reading stored earlier (entered on the user's phone, or by a device). */
    private fun stored(userId: String, kind: String, vararg values: Pair<String, String>) {
        host.server.health.add(userId, kind, mutableMapOf(*values))
    }

    /** 10002 opens [tile] for his relative 10001 (read only), then for himself (with its functions, [mine] after [entry]). */
    private fun page(tile: String, hers: List<String>, mine: List<String>, entry: () -> Unit = {}) {
        start("10002")
        // Setting currentRelative directly makes the tile show 10001's data. 数据解读 is absent in
        // that read-only view.
        RelativesManger.instance.currentRelative = RelativesInfoEntity(1, "10001", "妈妈")
        tap(tile)
        shows(*hers.toTypedArray())
        assertFalse("数据解读" in host.texts())
        host.click(host.top.findViewById<View>(R.id.back))
        // Back on his own data, [entry] runs before [mine] is checked, so entered values can be
        // among the expected texts.
        RelativesManger.instance.resetRelativeToMyself()
        tap(tile)
        shows("数据解读")
        entry()
        shows(*mine.toTypedArray())
    }

    @Test
    fun normalModeEntryRulerRowsAndDialogs() {
        start(elder = false)
        val dashboard = (host.top as FragmentActivity).supportFragmentManager.fragments.first { it is HealthManagementFragment }
        fun row(rv: RecyclerView, position: Int): View {
            // The header count is added to turn a data position into an adapter position. The
            // scroll then makes sure a holder is bound, because a missing holder would fail on !!.
            val at = position + (rv.adapter as BaseQuickAdapter<*, *>).headerLayoutCount
            rv.scrollToPosition(at)
            host.idle()
            return rv.findViewHolderForAdapterPosition(at)!!.itemView
        }
        fun openEntry(): RecyclerView {
            // The add button sits on the first card, so the wait holds until the dashboard's
            // adapter has data.
            host.waitFor("blood pressure card") { (dashboard.requireView().findViewById<RecyclerView>(R.id.rv).adapter as BaseQuickAdapter<*, *>).data.isNotEmpty() }
            host.click(row(dashboard.requireView().findViewById(R.id.rv), 0).findViewById<View>(R.id.add))
            shows("完善身高体重信息")
            // Each opening of the entry screen asks for the weight profile first, and 取消 dismisses
            // it.
            host.click("取消")
            return host.top.findViewById(R.id.rv)
        }
        val weight = row(openEntry(), 2)
        host.click(weight.findViewById<View>(R.id.open))
        repeat(37) { weight.findViewById<View>(R.id.plush).performClick() }
        host.idle()
        // After 37 presses of plush the ruler reads 62.
        assertEquals("62", weight.findViewById<TextView>(R.id.current_value).text.toString())
        host.click(weight.findViewById<View>(R.id.current_title))
        shows("是否上传体重数据")
        host.click("确定")
        shows("你的体重值为", "62KG")
        host.click("我知道了")

        val bp = row(openEntry(), 3)
        host.click(bp.findViewById<View>(R.id.high_pressure_less))
        // One press of less shows 50. Then 80 presses give 130 systolic, and 35 presses on low
        // give 85.
        assertEquals("50", bp.findViewById<TextView>(R.id.high_pressure).text.toString())
        repeat(80) { bp.findViewById<View>(R.id.high_pressure_plus).performClick() }
        repeat(35) { bp.findViewById<View>(R.id.low_pressure_plus).performClick() }
        host.idle()
        host.click(bp.findViewById<View>(R.id.save))
        host.click("确定")
        shows("你的血压值为", "130/85mmHg", "您的收缩压在正常范围内，请继续保持；您的舒张压在正常范围内，请继续保持")
        host.click("我知道了")
        // The new systolic value reaches the dashboard's first card as sbp_optimum.
        host.waitFor("card shows the entry") { row(dashboard.requireView().findViewById(R.id.rv), 0).findViewById<TextView>(R.id.sbp_optimum).text == "130" }
        assertEquals(listOf(mapOf("weight" to "62")), records("10001", "bodyWeight"))
        assertEquals(listOf(mapOf("systolic" to "130", "diastolic" to "85")), records("10001", "bloodPressure"))

        // blood sugar after breakfast, blood oxygen and temperature rows: confirmed, stored, result shown
        listOf(Triple(0, "血糖", "5.6mmol/L"), Triple(1, "血氧", "92%"), Triple(4, "体温", "36.5℃")).forEach { (position, name, value) ->
            val r = row(openEntry(), position)
            host.click(r.findViewById<View>(R.id.open))
            // For blood sugar, the radio group's second child is chosen, and the value is stored
            // as breakfastValue.
            if (position == 0) host.click(r.findViewById<RadioGroup>(R.id.rg).getChildAt(1))
            // The press counts are 36 for 5.6 mmol/L, 22 for 92 % and 2 for 36.5 ℃.
            repeat(mapOf(0 to 36, 1 to 22, 4 to 2).getValue(position)) { r.findViewById<View>(R.id.plush).performClick() }
            host.idle()
            host.click(r.findViewById<View>(R.id.current_title))
            shows("是否上传${name}数据")
            host.click("确定")
            shows(value)
            host.click("我知道了")
        }
        assertEquals(listOf("5.6"), host.server.health.of("10001", "bloodSugar").map { it["breakfastValue"] })
        assertEquals(listOf("92"), host.server.health.of("10001", "bloodOxygen").map { it["saturation"] })
        assertEquals(listOf("36.5"), host.server.health.of("10001", "temperature").map { it["temperature"] })
    }

    @Test
    fun elderModeEntryMealChoiceAndEmptyField() {
        start()
        tap("血糖")
        shows("录入数据", "暂无数据")
        tap("录入数据")
        host.click("空腹")
        host.click("确定")
        assertEquals("请输入数据", host.toast)
        enter(listOf("5.6"), "5.6mmol/L")
        tap("录入数据")
        host.click("午餐后")
        host.click(host.top.findViewById<View>(R.id.back))
        // Going back from the 午餐后 form returns to the entry screen, where another meal can be
        // chosen.
        assertTrue(host.top is DataEntryForElderModeActivity)
        host.click("早餐后")
        assertEquals("血糖（早餐后）", text(R.id.input_title_one))
        enter(listOf("8.2"), "8.2mmol/L")
        // 5.6 and 8.2 are saved into one record, and the page's average (5.6 + 8.2) / 2 = 6.9
        // shows that it reloaded.
        host.waitFor("page reloaded") { text(R.id.avg_data) == "6.9" }
        assertEquals("5.6", text(R.id.fastingValue_data))
        assertEquals(listOf("5.6" to "8.2"), host.server.health.of("10001", "bloodSugar").map { it["fastingValue"] to it["breakfastValue"] })
    }

    @Test
    fun firstWeightProfile() {
        start()
        tap("体重")
        tap("录入数据")
        shows("完善身高体重信息")
        host.click("确定")
        assertEquals("请输入当前体重", host.toast)
        // The weight-profile dialog is a fragment. Its fields are filled through its own view.
        val dialog = (host.top as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<InputWeightInformationDialog>().single().requireView()
        listOf(R.id.weight_et to "65", R.id.target_weight_et to "60", R.id.height_et to "170").forEach { (id, v) -> dialog.findViewById<EditText>(id).setText(v) }
        host.click("确定")
        host.waitFor("profile saved") { host.toast == "录入成功" }
        assertEquals(mapOf("weight" to "65", "targetWeight" to "60", "height" to "170"), host.server.users.need("10001").settings["weightBaseline"])
        enter(listOf("65.5"), "65.5KG", "您的BMI在正常范围内，请继续保持")
        // 65.5 kg against the 60 kg target is shown as "+5".
        shows("65.5", "+5")
        tap("录入数据")
        // Waiting for the weight-profile query to answer makes the absence check below meaningful.
        // Before the answer, the prompt could simply not have appeared yet.
        host.waitFor("weight profile answered") { (host.top as DataEntryForElderModeActivity).mViewModel.queryWeightInformation.value is ResultState.Success }
        assertFalse("完善身高体重信息" in host.texts())
    }

    @Test
    fun entryResultAndAdvice() {
        start()
        tap("血氧饱和度")
        tap("录入数据")
        enter(listOf("92"), "你的血氧饱和度值为", "92%", "您的血氧饱和度偏低（正常范围95.0-100.0），建议复测，持续偏低请咨询医生")
        assertTrue(host.top is ElderModelFunctionActivity)
        // The result closes back to the metric page, which flags 92 as 偏低.
        shows("92", "偏低")
    }

    @Test
    fun bloodPressurePage() {
        stored("10001", "bloodPressure", "systolic" to "150", "diastolic" to "95")
        // The relative's 150/95 is flagged 高. His own entry of 118/76 is then stored under 10002.
        page("血压", listOf("150", "95", "高"), listOf("118", "76")) { tap("录入数据"); enter(listOf("118", "76"), "118/76mmHg") }
        assertEquals(listOf(mapOf("systolic" to "118", "diastolic" to "76")), records("10002", "bloodPressure"))
        // after a normal reading, a high systolic and a low diastolic are each flagged in their own row
        tap("录入数据")
        enter(listOf("150", "55"), "150/55mmHg")
        shows("150", "55")
        // A hidden flag maps to null, so this checks that both flags show: 高 for systolic and 低
        // for diastolic.
        assertEquals(listOf("高", "低"), listOf(R.id.cp_scalar, R.id.dbp_scalar).map { host.top.findViewById<TextView>(it).takeIf { v -> v.isShown }?.text })
        assertEquals(1, host.top.findViewById<YLineChart>(R.id.blood_pressure_chart).axisLeft.limitLines.size)
    }

    @Test
    fun weightPage() {
        stored("10001", "bodyWeight", "weight" to "58")
        host.server.users.need("10001").settings["weightBaseline"] = mapOf("weight" to "60", "targetWeight" to "55", "height" to "158")
        stored("10002", "bodyWeight", "weight" to "70")
        host.server.users.need("10002").settings["weightBaseline"] = mapOf("weight" to "70", "targetWeight" to "72", "height" to "175")
        // The difference from the target is shown as 58 − 55 = +3 for 10001 and 70 − 72 = −2 for
        // 10002. After the entry, 71 shows −1.
        page("体重", listOf("58", "+3"), listOf("70", "-2"))
        tap("录入数据")
        enter(listOf("71"), "71KG")
        shows("71", "-1")
        assertEquals(2, host.top.findViewById<YLineChart>(R.id.weight_chart).axisLeft.limitLines.size)
    }

    @Test
    fun bloodOxygenPage() {
        stored("10001", "bloodOxygen", "saturation" to "93")
        stored("10002", "bloodOxygen", "saturation" to "98")
        page("血氧饱和度", listOf("93", "偏低"), listOf("98"))
    }

    @Test
    fun heartRatePage() {
        stored("10001", "heartRate", "heartRate" to "108")
        stored("10002", "heartRate", "heartRate" to "72")
        page("心率", listOf("108", "高"), listOf("72"))
    }

    @Test
    fun sleepPage() {
        stored("10001", "sleeping", "beginTime" to "22:30", "endTime" to "06:00", "sleepingTime" to "7.5")
        stored("10002", "sleeping", "beginTime" to "23:00", "endTime" to "05:00", "sleepingTime" to "6.0")
        // 7.5 hours shows as 7h30min and 6.0 as 6h0min. The chart's first bar is 10002's 6.0.
        page("睡眠", listOf("7h30min"), listOf("6h0min"))
        assertEquals(6f, host.top.findViewById<YBarChart>(R.id.sleep_chart).data.getDataSetByIndex(0).getEntryForIndex(0).y)
    }

    @Test
    fun bloodSugarPage() {
        stored("10001", "bloodSugar", "fastingValue" to "7.8")
        stored("10002", "bloodSugar", "breakfastValue" to "9.1")
        page("血糖", listOf("7.8"), listOf("9.1"))
    }

    @Test
    fun temperaturePage() {
        stored("10001", "temperature", "temperature" to "37.8")
        page("体温", listOf("37.8", "偏高"), listOf("36.5", "正常")) { tap("录入数据"); enter(listOf("36.5"), "36.5℃") }
    }

    @Test
    fun breathPage() {
        stored("10001", "respiratoryRate", "respiratoryRate" to "22")
        stored("10002", "respiratoryRate", "respiratoryRate" to "16")
        page("呼吸", listOf("22", "过速"), listOf("16", "正常"))
    }

    @Test
    fun lifeSchedulePage() {
        stored("10001", "sleeping", "sleepingTime" to "7.5")
        stored("10001", "movement", "stepCount" to "6000", "dayTime" to "${java.time.LocalDate.now().minusDays(1)}") // uploaded the next day
        stored("10002", "sleeping", "sleepingTime" to "8.0")
        stored("10002", "movement", "stepCount" to "3000")
        // The relative's steps are dated the day before, so today shows 0小时0分钟 beside her 7小时30分钟
        // of sleep.
        page("家庭作息", listOf("0小时0分钟", "7小时30分钟"), listOf("0小时30分钟", "8小时0分钟"))
    }

    @Test
    fun confirmCancelSendsNothingAndResultBackKeepsTheEntry() {
        start()
        tap("体温")
        tap("录入数据")
        host.top.findViewById<EditText>(R.id.input_et_one).setText("38.5")
        host.click("确定")
        // Cancelling the upload prompt stores nothing. Confirming twice then stores the reading.
        host.click("取消")
        assertTrue(records("10001", "temperature").isEmpty())
        host.click("确定")
        host.click("确定")
        shows("38.5℃", "您的体温偏高（正常范围36.1-37.2），建议注意休息、清淡饮食，持续偏高请及时就医")
        host.click(host.top.findViewById<View>(R.id.back))
        // Back from the result screen returns to the entry form, and back again shows the page
        // with 38.5 偏高 and exactly one record.
        assertTrue(host.top is DataEntryForElderModeActivity)
        host.click(host.top.findViewById<View>(R.id.back))
        shows("38.5", "偏高")
        assertEquals(1, records("10001", "temperature").size)
    }

    @Test
    fun sameMealReplacedAndRefusalToasted() {
        start()
        tap("血糖")
        for (v in listOf("5.6", "6.1")) {
            tap("录入数据")
            host.click("空腹")
            enter(listOf(v), "${v}mmol/L")
        }
        host.waitFor("page reloaded") { text(R.id.fastingValue_data) == "6.1" }
        // A second fasting value on the same day replaces the first, so one record holds 6.1.
        assertEquals(listOf("6.1"), host.server.health.of("10001", "bloodSugar").map { it["fastingValue"] })
        // Once the user is marked deleted, the upload is refused with "用户不存在" and the entry form
        // stays open.
        host.server.users.need("10001").deleted = true
        tap("录入数据")
        host.click("空腹")
        host.top.findViewById<EditText>(R.id.input_et_one).setText("5.0")
        host.click("确定")
        host.click("确定")
        host.waitFor("refusal") { host.toast == "用户不存在" }
        assertTrue(host.top is DataEntryForElderModeActivity)
    }
}
