/*
 * Drives the whole app under Robolectric through AppHost: tests act mostly by clicking views or
 * visible text, and read results from the screen, toasts, sent intents and AppHost's server
 * records. Every test begins with start, which logs a user in and gets past the clock-in prompt;
 * securityTab, tapMarker and the settings helper assume it has run. Risk events are records in the
 * server's devices table, which tests edit in place and read again to see what the app's requests
 * wrote. Answers arrive on posted work, so checks wait through waitFor or shows until the text
 * appears.
 */
package com.fenrarex.jjyl.jobs

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioButton
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.fenrarex.jjyl.AppHost
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.relatives.RelativesInfoEntity
import com.fenrarex.jjyl.server.Rec
import com.fenrarex.jjyl.ui.relatives.RelativesManger
import com.fenrarex.jjyl.weight.SwitchButton
import com.torsavik.comment.util.Bus
import com.torsavik.comment.ext.util.getSpValue
import kotlinx.android.synthetic.main.fragment_home_security.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The security map tab, risk events, SOS call and the response mechanism, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class SecurityJobsTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own host.
     */
    private val host = AppHost()
    /**
     * A getter, so each read filters the table afresh.
     */
    private val events get() = host.server.table("devices").all.filter { it.kind == "riskEvent" }

    @After
    fun stop() = host.stop()

    /**
     * Idles 4,500 ms after launch, then waits for the clock-in prompt and dismisses it so the main
     * screen takes clicks.
     */
    private fun start(userId: String = "10001") {
        host.loggedIn(userId).launch()
        host.idle(4_500)
        host.waitFor("clock-in prompt") { "稍后再说" in host.texts() }
        host.click("稍后再说")
    }

    /**
     * Found on the top activity, so the screen with the tab bar must be on top.
     */
    private fun tab(id: Int) = host.click(host.top.findViewById<RadioButton>(id))

    private fun securityTab() {
        tab(R.id.home_safety)
        host.waitFor("risk summary") { host.texts().any { it.startsWith("未处理:") } }
    }

    /**
     * Idles briefly before each look and matches by substring, unlike the exact membership checks
     * elsewhere.
     */
    private fun shows(text: String) = host.waitFor(text) { host.idle(20); host.texts().any { it.contains(text) } }

    /** The list row showing [text] (its item view). */
    private fun row(text: String): View = generateSequence(host.view(text)) { it.parent as? View }.first { it.parent is RecyclerView }

    private fun event(type: Int) = events.first { it["eventType"].toString().toDouble().toInt() == type }

    /** What AMap does on a tap on the marker at [e]: calls the markers' click listeners (its hit test is native). */
    @Suppress("UNCHECKED_CAST")
    private fun tapMarker(e: Rec) {
        // getDeclaredField sees only fields declared on the runtime class itself, not inherited
        // ones.
        fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
        val map = host.top.map3d.map
        val delegate = map.field("mapDelegate")
        // Picks the untitled marker at the event's position; == against the record's Any? values
        // uses equals, so lat and lon must be stored as Double with the app's exact values, or
        // first throws.
        val marker = ((delegate.field("E")).field("h") as Map<String, Any>).values.filterIsInstance<Marker>()
            .first { it.title == null && it.position.latitude == e["lat"] && it.position.longitude == e["lon"] }
        // Calls a on field v with the hash code of the OnMarkerClickListener class, then hands the
        // marker to each listener it returns.
        val listeners = delegate.field("v").let { it.javaClass.getMethod("a", Int::class.java).invoke(it, AMap.OnMarkerClickListener::class.java.hashCode()) }
        (listeners as List<AMap.OnMarkerClickListener>).forEach { it.onMarkerClick(marker) }
        host.idle()
    }

    private fun openResponseSettings(userId: String = "10001") {
        start(userId)
        tab(R.id.mine)
        host.click("响应机制")
    }

    @Test
    fun securityMapTab() {
        // The checks that follow expect no offline device and the phone as source, so this record
        // goes before launch.
        host.server.table("devices").all.removeIf { it["deviceSn"] == "865000000000001" }
        start()
        securityTab()
        listOf("重庆市渝中区民族路188号", "离线:0", "未处理:3", "紧急风险报警:\n2024-06-03 16:05:00", "今天", "手机").forEach { assertTrue(it, it in host.texts()) }
        host.click(host.top.location_info_layout)
        assertTrue("重庆市渝中区朝天门广场" in host.texts())
        // a location fix (MapService's part) is uploaded by MainActivity and joins today's track
        Bus.post("Location", AMapLocation("gps").apply { latitude = 29.5575; longitude = 106.5770; address = "重庆市渝中区解放碑"; city = "重庆市" })
        // Refreshing before the upload lands would reload the old track; seven location records
        // means it arrived.
        host.waitFor("stored") { host.server.health.of("10001", "location").size == 7 }
        host.click(host.top.refresh_iv)
        shows("重庆市渝中区解放碑")
        // The picker in the dialog this opens takes a zero-based month: 5 gives the 06 checked in
        // the date label below.
        host.click(host.top.select_date_layout)
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<FrameLayout>(android.R.id.custom).getChildAt(0).let { it as DatePicker }.updateDate(2024, 5, 2)
        host.click("确定")
        shows("重庆市渝中区民族路188号")
        assertEquals("2024-06-02", host.top.date_type_tv.text)
        // a bound 4G bracelet makes it the default source, and the source can be switched back to the phone
        host.server.table("devices").add("10001", "binding", mutableMapOf("deviceSn" to "865000000000002", "mdId" to 3, "online" to false))
        host.click(host.top.refresh_iv)
        shows("离线:1")
        host.waitFor("bracelet track") { "手环" in host.texts() && "重庆市江北区观音桥步行街" in host.texts() }
        host.click(host.top.select_location_source_layout)
        host.click("手机")
        shows("重庆市渝中区解放碑")
    }

    @Test
    fun riskEventsNearMarkerForARelative() {
        start("10002")
        // Set before the tab opens, so it loads user 10001's data instead of the logged-in
        // 10002's.
        RelativesManger.getInstance().currentRelative = RelativesInfoEntity(1, "10001", "妈妈") // as 切换亲友 (J5) sets it
        securityTab()
        val fall = event(3)
        val fire = event(1)
        tapMarker(fall)
        shows("您的亲友(妈妈)\n触发了紧急风险报警")
        assertTrue(listOf("1", "/2", "室内突发事件报警", "未处理", "重庆市渝中区民族路188号", "2024-06-02 08:12:00").all { it in host.texts() })
        host.click("需要帮助")
        host.waitFor("reloaded") { "未处理:2" in host.texts() }
        // fall is the server's own record, so its fields now hold what the app's request wrote.
        assertEquals(listOf(1, "李明", "已通知李明前往处理"), listOf(fall["processStatus"], fall["responderName"], fall["processDetails"]))
        tapMarker(fire)
        shows("我们发现了紧急报警事件\n请确认王秀兰现在是否安全")
        assertTrue(listOf("/1", "火灾事件报警", "重庆市渝中区民族路188号3单元502").all { it in host.texts() })
        host.click("安全")
        host.waitFor("reloaded") { "未处理:1" in host.texts() }
        assertEquals(listOf(3, "已确认安全"), listOf(fire["processStatus"], fire["processDetails"]))
    }

    @Test
    fun pagingFromAHandledEventToAPendingOne() {
        start()
        securityTab()
        val fall = event(3)
        // meanwhile a relative handles the fall, and a responder takes up the fire
        fall.data += mapOf("processStatus" to 3, "processDetails" to "已确认安全")
        event(1).data["processStatus"] = 1
        // Both records were changed in place after the tab loaded, so the dialog must show the new
        // status.
        tapMarker(fall)
        shows("处理完成")
        val dialog = (host.top as FragmentActivity).supportFragmentManager.findFragmentByTag("RiskEventDialog")!!
        host.click(dialog.requireView().findViewById<View>(R.id.next_btn))
        shows("火灾事件报警")
        assertTrue("待完成" in host.texts() && "处理完成" !in host.texts())
    }

    @Test
    fun riskEventList() {
        start()
        securityTab()
        host.click(host.top.my_risk_layout)
        shows("走丢事件报警  未处理")
        assertEquals("RelativeRiskListActivity", host.top.javaClass.simpleName)
        // drop(1) skips the first text; the rows must then match exactly, newest first.
        assertEquals(listOf("2024-06-03 16:05:00", "走丢事件报警  未处理", "2024-06-02 08:20:00", "火灾事件报警  未处理",
            "2024-06-02 08:12:00", "室内突发事件报警  未处理", "2024-06-01 07:40:00", "燃气泄漏事件报警  安全"), host.texts().drop(1))
    }

    @Test
    fun handleOneEmergency() {
        start()
        securityTab()
        host.click(host.top.my_risk_layout)
        shows("走丢事件报警  未处理")
        host.click(row("走丢事件报警  未处理"))
        shows("系统检测到了紧急风险事件\n您是否需要帮助")
        assertEquals("EmergencyHandleActivity", host.top.javaClass.simpleName)
        assertTrue(listOf("走丢事件报警", "重庆市江北区观音桥步行街", "2024-06-03 16:05:00").all { it in host.texts() })
        host.click("不需要")
        shows("处理完成")
        // The record of the tapped type-4 event must now hold the confirmed-safe status 3.
        assertEquals(listOf(3, "已确认安全"), event(4).let { listOf(it["processStatus"], it["processDetails"]) })
        assertTrue("安全" in host.texts() && "已确认安全" in host.texts())
        host.click(host.top.findViewById(R.id.back))
        shows("走丢事件报警  安全")
    }

    @Test
    fun sosCallFromTheFloatingButton() {
        start()
        host.click(host.top.findViewById<View>(R.id.sos_alarm))
        assertEquals("SOSAlertConfirmActivity", host.top.javaClass.simpleName)
        host.click("立即呼叫")
        assertEquals("获取紧急联系人异常，请修改", host.toast)
        host.click("取消")
        tab(R.id.mine) // the Mine tab stores the urgent phone of the user's profile
        // The second SOS attempt below succeeds only once this value is in the NotSaveSpKey
        // preferences.
        host.waitFor("urgent phone") { getSpValue("NotSaveSpKey", "urgentPhone", "") == "13800000002" }
        host.click(host.top.findViewById<View>(R.id.sos_alarm))
        host.click("立即呼叫")
        // ACTION_CALL, so the call is placed directly rather than shown in a dialler.
        assertEquals(listOf(Intent.ACTION_CALL, "tel:13800000002"), host.external.last().let { listOf(it.action, it.data.toString()) })
    }

    @Test
    fun responseMechanismSettings() {
        openResponseSettings()
        shows("紧急联系人")
        shows("火灾") // the risk types come in an answer of their own
        // host.screen() is the failure message.
        assertTrue(host.screen(), listOf("王秀兰", "本人", "李明", "13800000002", "跌倒", "火灾").all { it in host.texts() })
        host.click("下载")
        assertEquals("暂不支持下载", host.toast)
        host.click(host.top.findViewById<View>(R.id.phone_notification_sb))
        assertTrue(host.top.findViewById<SwitchButton>(R.id.phone_notification_sb).isChecked().not())
        host.click("我知道了")
        host.click(row("跌倒"))
        assertEquals("http://app.example/risk/fall.html", host.top.intent.getStringExtra("url"))
        host.top.onBackPressed(); host.idle()
        host.click(host.top.findViewById<View>(R.id.notification_sb))
        host.click("确认")
        shows("设置成功")
        assertEquals("SettingResponseProcessSuccessActivity", host.top.javaClass.simpleName)
        // Saved on the server under responseProcess for the logged-in user.
        assertEquals(mapOf("appNoticeState" to 1, "userIdList" to listOf("10001", "10002")), host.server.users.need("10001").settings["responseProcess"])
        host.click("返回")
        assertEquals("MainActivity", host.top.javaClass.simpleName)
    }

    @Test
    @Config(qualifiers = "h1000dp") // the handler list fills only the room left in the ScrollView's viewport
    fun addResponseHandler() {
        // Gives the phone an account, which is how 10003 enters the saved list.
        host.server.users.register("13800000003")
        openResponseSettings()
        shows("紧急联系人")
        host.click("+ 添加处理人")
        host.click("按手机号新增")
        host.click("新增")
        // The refusal keeps the dialog open, so the latest dialog below is still this one.
        assertEquals("请输入响应人姓名", host.toast)
        ShadowDialog.getLatestDialog().run { findViewById<EditText>(R.id.name_et).setText("张伟"); findViewById<EditText>(R.id.phone_et).setText("13800000003") }
        host.click("新增")
        shows("张伟")
        assertTrue(host.screen(), listOf("13800000003", "通知人").all { it in host.texts() })
        host.click("确认")
        shows("设置成功")
        assertEquals(listOf("10001", "10002", "10003"), host.server.users.need("10001").settings["responseProcess"].let { (it as Map<*, *>)["userIdList"] })
    }

    @Test
    fun incompleteProfileAndBlankRelative() {
        start("10002") // 李明 has no ID card number on file
        securityTab()
        host.click(host.top.my_risk_layout)
        // Without an ID card number on file, the risk list sends the user to the profile instead.
        host.waitFor("profile") { host.top.javaClass.simpleName == "PersonalInfoActivity" }
        assertEquals("请先完善个人信息", host.toast)
        host.click(host.top.findViewById<View>(R.id.back))
        host.click(host.top.findViewById<View>(R.id.back))
        tab(R.id.mine)
        host.click("响应机制")
        shows("请先在个人信息中完善身份证号，再设置响应机制")
        host.click("确定")
        // An empty user id on the relative makes the tab report a data error.
        RelativesManger.getInstance().currentRelative = RelativesInfoEntity(1, "", "妈妈")
        tab(R.id.home_safety)
        assertEquals("数据异常", host.toast)
    }

    @Test
    fun phoneSourcedEventConfirmsItselfAfter40s() {
        start()
        securityTab()
        tapMarker(event(3))
        shows("将在40s后上报并向其提供帮助")
        // Runs out the 40 s countdown; the event is then handled as when help is asked for.
        host.idle(40_000)
        host.waitFor("reloaded") { "未处理:2" in host.texts() }
        assertEquals(listOf(1, "已通知李明前往处理"), event(3).let { listOf(it["processStatus"], it["processDetails"]) })
    }
}
