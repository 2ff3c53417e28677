/*
 * Robolectric tests that log in through AppHost, launch the app, switch to a bottom tab and then
 * drive the home and health-management screens by tapping views found by their text. Each test
 * checks which activity ended up on top by comparing its simple class name. Records are seeded
 * into host.server's tables before start(), because the screens load their data while launching.
 * The helpers share one way of finding things: item climbs from a text to its list row, shownPart
 * picks the fragment now on screen, and card turns a card index into an adapter position past the
 * header. The qualifier gives a 2000dp-tall screen, so more list rows are laid out at once and can
 * be found by text.
 */
package com.fenrarex.jjyl.jobs

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.fenrarex.jjyl.AppHost
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.HealthModuleAdapter
import com.fenrarex.jjyl.entity.HomeActivityBannerEntity.HomeActivityBannerEntityItem
import com.fenrarex.jjyl.entity.healthmanger.BloodPressureEntity
import com.fenrarex.jjyl.ui.news.HealthInformationDetailActivity
import com.fenrarex.jjyl.util.AndroidInterface
import com.fenrarex.jjyl.weight.YLineChart
import com.youth.banner.Banner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.DayOfWeek
import java.time.LocalDate

/** Home tabs, health dashboards and health information, run from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class HomeJobsTest {
    /**
     * JUnit makes a new test-class instance for each test method, so every test gets its own
     * AppHost and server data.
     */
    private val host = AppHost()
    /**
     * This is a getter rather than a stored value, so each use reads host.server.health again.
     */
    private val health get() = host.server.health

    @After
    fun stop() = host.stop()

    /**
     * The tap comes after the idle because it looks up the RadioButton on whatever activity is on
     * top at that moment. The default tab is the home page.
     */
    private fun start(elder: Boolean = false, tab: Int = R.id.home_page) {
        host.loggedIn(elder = elder).launch()
        host.idle(4_500)
        host.click(host.top.findViewById<RadioButton>(tab))
    }

    /**
     * Tests compare screens by simple class name, so they can name activities without importing
     * them.
     */
    private val shown get() = host.top.javaClass.simpleName

    /** The list item (tile, row, card) showing [text]. */
    private fun item(text: String): View {
        // This climbs parents until it reaches the view whose parent is a RecyclerView. If the
        // text is not inside a list, the climb reaches the root's non-View parent and the cast
        // throws ClassCastException.
        var v = host.view(text)
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    private fun open(text: String, screen: String) {
        host.click(item(text))
        assertEquals(screen, shown)
    }

    /**
     * Idling after finish() lets the activity underneath resume before the next lookup on
     * host.top.
     */
    private fun back() {
        host.top.finish()
        host.idle()
    }

    /**
     * This returns null when the top activity's intent carries no extras at all.
     */
    private fun extra(name: String) = host.top.intent.extras?.get(name)

    /**
     * The WebView is taken to be the first child of R.id.fl. lastLoadedUrl comes from
     * Robolectric's WebView shadow, not from a real page load.
     */
    private fun webUrl() = shadowOf(host.top.findViewById<ViewGroup>(R.id.fl).getChildAt(0) as WebView).lastLoadedUrl

    /** The shown tab of MainActivity, or the shown page of a pager screen. */
    private fun shownPart() = (host.top as FragmentActivity).supportFragmentManager.fragments.first { it.isResumed && it.isVisible && it !is DialogFragment }.requireView()

    /**
     * The list is searched inside shownPart only, so it belongs to the tab or page now shown and
     * not to a hidden one.
     */
    private fun cards() = shownPart().findViewById<RecyclerView>(R.id.rv)
    /**
     * The adapter is cast to the star-projected BaseQuickAdapter so that both its data and its
     * headerLayoutCount can be read.
     */
    private val cardAdapter get() = cards().adapter as BaseQuickAdapter<*, *>

    /** The dashboard's [i]th card (the list's header, the recommended diet, comes first). */
    private fun card(i: Int) = cards().findViewHolderForAdapterPosition(i + cardAdapter.headerLayoutCount)!!.itemView

    /**
     * This walks the tree depth first and collects the text of every TextView, which includes
     * EditTexts and Buttons. A leaf that shows no text adds nothing. For a row holding a title and
     * a value it returns them in child order, for example [title, value].
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())

    @Test
    fun tabKeptWhenRecreated() {
        start(tab = R.id.mine)
        // recreate() rebuilds the activity as a configuration change would. Both the checked radio
        // button and the fragment holding R.id.setting must come back on the Mine tab.
        host.recreate()
        assertTrue(host.top.findViewById<RadioButton>(R.id.mine).isChecked)
        assertTrue(shownPart().findViewById<View>(R.id.setting) != null)
    }

    @Test
    fun elderHomeTab() {
        // Two unread notices (isRead 0) and one read notice (isRead 1) are seeded. The test
        // expects only the unread ones on the elder home page.
        listOf("李明邀请您加入家庭" to 0, "李明已关注您" to 0, "已读的通知" to 1).forEach { (text, read) ->
            host.server.social.add("10001", "notice", mutableMapOf("content" to text, "isRead" to read))
        }
        start(elder = true)
        // Notices load asynchronously, so the test waits for one before checking that the read
        // notice stays hidden.
        host.waitFor("notices") { "李明已关注您" in host.texts() }
        assertTrue("李明邀请您加入家庭" in host.texts() && "已读的通知" !in host.texts())
        // back() after each open() returns to MainActivity, so the next tile is found on the home
        // tab.
        listOf("设备管理" to "DevicesManagerActivity", "养老地图" to "HomeServiceMapActivity", "养老服务" to "HomeServiceActivity")
            .forEach { (tile, screen) -> open(tile, screen); back() }
        listOf("健康头条", "老年大学", "健康讲座", "操作讲解").forEach {
            open(it, "HealthInfoElderModeActivity")
            // Each information tile opens the same activity, and its title bar must echo the
            // tile's text.
            assertEquals(it, host.top.findViewById<TextView>(R.id.bar_title).text)
            back()
        }
        host.click(host.top.findViewById<View>(R.id.notification_layout))
        assertEquals("MsgActivity", shown)
        back()
        host.click("切换普通模式")
        assertEquals("SettingElderModeActivity", shown)
    }

    @Test
    fun normalHomeTab() {
        // Existing riskEvent rows are removed first so the badge count depends only on the three
        // rows added next. Two have processStatus 0 and one has 2, and the badge must read "2".
        host.server.table("devices").all.removeIf { it.kind == "riskEvent" }
        listOf(0, 0, 2).forEach { host.server.table("devices").add("10001", "riskEvent", mutableMapOf("processStatus" to it)) }
        start()
        val count = host.top.findViewById<TextView>(R.id.unread_count_tv)
        host.waitFor("unread count") { count.isShown && count.text == "2" }
        val banner = host.top.findViewById<Banner<HomeActivityBannerEntityItem, *>>(R.id.banner)
        // realCount counts banner data items, not the extra pages a looping banner adds.
        host.waitFor("banners") { banner.realCount == 2 }
        // Banner items must appear in this order at data positions 0 and 1.
        assertEquals(listOf("社区义诊进万家", "老年健康讲座"), (0..1).map { (banner.adapter.getData(it) as HomeActivityBannerEntityItem).activityName })
        assertTrue(host.texts().containsAll(listOf("健康头条", "老年大学", "健康讲座", "操作讲解")))
        host.waitFor("headlines") { "高血压患者的饮食要点" in host.texts() }
        listOf("健康签约" to "DoctorServiceActivity", "健康咨询" to "DoctorConsultActivity", "健康预约" to "HealthCheckServiceActivity")
            .forEach { (tile, screen) -> open(tile, screen); back() }
        host.click(host.top.findViewById<View>(R.id.msg_layout))
        assertEquals("MsgActivity", shown)
    }

    @Test
    fun bannerDetail() {
        start()
        val banner = host.top.findViewById<Banner<HomeActivityBannerEntityItem, *>>(R.id.banner)
        host.waitFor("banners") { banner.realCount == 2 }
        host.idle()
        val pages = banner.viewPager2.getChildAt(0) as RecyclerView
        host.click(pages.findViewHolderForAdapterPosition(banner.viewPager2.currentItem)!!.itemView)
        assertEquals("ActivityBannerDetailInfoActivity", shown)
        assertTrue(host.texts().containsAll(listOf("社区义诊进万家", "活动时间：2024-01-01~2099-12-31")))
    }

    @Test
    fun healthDashboard() {
        listOf("10001", "10002").forEach { host.server.social.add(it, "homeUser", mutableMapOf("homeId" to 1, "status" to 1)) }
        health.add("10001", "bloodPressure", mutableMapOf("systolic" to "150", "diastolic" to "95"))
        health.add("10002", "bloodPressure", mutableMapOf("systolic" to "118", "diastolic" to "76"))
        listOf("10001" to "97", "10002" to "98").forEach { (id, v) -> health.add(id, "bloodOxygen", mutableMapOf("saturation" to v)) }
        start(tab = R.id.health_management)
        // Seven cards are expected, one for each entry in the pages list below, in the same order.
        host.waitFor("cards") { cardAdapter.data.size == 7 }
        host.waitFor("members") { host.texts().containsAll(listOf("王秀兰", "李明")) }
        val pages = listOf("bloodPressure" to "血压", "bloodGlucose" to "血糖", "saturation" to "血氧饱和度", "heart" to "心率",
            "temperature" to "体温", "sleep" to "睡眠", "breath" to "呼吸")
        pages.forEachIndexed { i, (page, title) ->
            cards().scrollToPosition(i + cardAdapter.headerLayoutCount)
            host.idle()
            host.click(card(i))
            assertEquals("HealthMangerWebActivity", shown)
            // The URL path between "#/" and "?" is compared with the page key. For example,
            // …#/bloodPressure?userId=10001 gives "bloodPressure", which is paired with the title
            // extra.
            assertEquals("$title ${page}", "${extra("title")} ${webUrl()!!.substringAfter("#/").substringBefore("?")}")
            // The first member, 10001, is the one selected when the dashboard opens.
            assertTrue(webUrl()!!.endsWith("userId=10001"))
            back()
        }
        host.click(item("李明"))
        // The wait ends only when the first card's entity belongs to 10002 and the empty-data text
        // shows, so the rebinding has finished.
        host.waitFor("李明's cards") { (cardAdapter.data[0] as BloodPressureEntity).currentUserId == "10002" && "暂无数据" in host.texts() }
        // the rows rebound for him keep neither her high-pressure icon nor her reference lines
        fun card(i: Int, id: Int): View {
            cards().scrollToPosition(i + cardAdapter.headerLayoutCount)
            host.idle()
            return card(i).findViewById(id)
        }
        assertTrue((card(0, R.id.dbp_scalar) as TextView).compoundDrawables.all { it == null })
        // Cards 0 and 2 hold the blood-pressure and SpO2 charts. Each must have exactly one
        // left-axis limit line after the switch.
        assertEquals(listOf(1, 1), listOf(card(0, R.id.blood_pressure_chart), card(2, R.id.spo2_chart)).map { (it as YLineChart).axisLeft.limitLines.size })
    }

    @Test
    fun elderHealthTab() {
        start(elder = true, tab = R.id.health_management)
        listOf("今日步数", "健康饮食", "家庭作息", "血压", "体重", "血氧饱和度", "心率", "睡眠", "血糖", "体温", "呼吸").forEach {
            open(it, "ElderModelFunctionActivity")
            // Every tile opens ElderModelFunctionActivity with the tile text as its title, except
            // 家庭作息, whose page is titled differently.
            assertEquals(if (it == "家庭作息") "生活作息" else it, host.top.findViewById<TextView>(R.id.title_tv).text)
            back()
        }
        open("健康档案", "PersonalHealthDocumentActivity")
        back()
        open("用药提醒", "DrugTakingRecordActivity")
    }

    @Test
    fun elderMetricPages() {
        health.add("10001", "temperature", mutableMapOf("temperature" to "36.8"))
        start(elder = true, tab = R.id.health_management)
        open("体温", "ElderModelFunctionActivity")
        host.waitFor("temperature") { "36.8" in host.texts() }
        // The temperature page shows both the value and the status text.
        assertTrue("正常" in host.texts())
        open("数据解读", "HealthMangerWebActivity")
        assertTrue(webUrl()!!.endsWith("#/temperature?userId=10001"))
        back()
        open("录入数据", "DataEntryForElderModeActivity")
        // The entry screen must receive this exact index extra.
        assertEquals(69, extra("index"))
        back()
        // The first back() closes the entry screen and the second closes the metric page, so 血压 is
        // then tapped on the health tab.
        back()
        open("血压", "ElderModelFunctionActivity")
        // The page's list must be shown before 数据解读 can be found and tapped.
        host.waitFor("blood pressure") { host.top.findViewById<View>(R.id.function_rv).isShown }
        open("数据解读", "HealthMangerWebActivity")
        assertTrue(webUrl()!!.endsWith("#/bloodPressure?userId=10001"))
    }

    @Test
    fun editModules() {
        listOf("10001", "10002").forEach { host.server.social.add(it, "homeUser", mutableMapOf("homeId" to 1, "status" to 1)) }
        start(tab = R.id.health_management)
        // The edit button is tapped only after both members and all seven cards have loaded.
        host.waitFor("members") { host.texts().containsAll(listOf("王秀兰", "李明")) && cardAdapter.data.size == 7 }
        host.click("编辑")
        assertEquals("ChartModelEditActivity", shown)
        host.waitFor("modules") { "呼吸" in host.texts() }
        // 体重 is not offered in the edit list.
        assertTrue("体重" !in host.texts())
        // Tapping a module toggles it in place, so the screen stays ChartModelEditActivity.
        open("血糖", "ChartModelEditActivity")
        open("呼吸", "ChartModelEditActivity")
        // The ticked ids are read in adapter order before saving, because saving closes the
        // screen. The saved setting must equal this comma-joined string.
        val ticked = (host.top.findViewById<RecyclerView>(R.id.rv).adapter as HealthModuleAdapter).data.filter { it.isSelect }.joinToString(",") { "${it.id}" }
        host.click("保存")
        host.waitFor("saved") { shown == "MainActivity" }
        assertTrue(ShadowToast.showedToast("保存成功"))
        assertEquals(ticked, host.server.users.need("10001").settings["module"])
    }

    @Test
    fun interpretationPage() {
        start(tab = R.id.health_management)
        host.waitFor("cards") { cardAdapter.data.size == 7 }
        host.click(card(0))
        val web = host.top.findViewById<ViewGroup>(R.id.fl).getChildAt(0) as WebView
        // The page's bridge is registered under the JavaScript name "android".
        val bridge = shadowOf(web).getJavascriptInterface("android") as AndroidInterface
        // The call is made from a separate thread, as a WebView calls bridge methods off the main
        // thread. host.idle() then runs whatever the bridge posted.
        Thread { bridge.changeHealthTypeAndDate("""{"type":7,"date":"2026-12-01"}""") }.apply { start(); join() }
        host.idle()
        assertEquals("DataEntryActivity", shown)
        // The type and date from the JSON arrive as the entry screen's extras.
        assertEquals(listOf(7, "2026-12-01"), listOf(extra("index"), extra("date")))
        back()
        // Going back from the entry screen lands on MainActivity, so the web page is no longer on
        // the stack.
        assertEquals("MainActivity", shown)
    }

    @Test
    fun familySchedule() {
        // All data is dated yesterday relative to now, so the test works on any day. The two sleep
        // spans run 22:00–02:00 and 02:30–06:30, and their sleepingTime values of 4.0 each add up
        // to the "8小时0分钟" checked below.
        val today = LocalDate.now()
        val day = today.minusDays(1)
        // Any existing sleeping rows are removed so that only the two spans below are counted.
        health.all.removeIf { it.kind == "sleeping" }
        health.add("10001", "movement", mutableMapOf("dayTime" to "$day", "stepCount" to "9000"))
        listOf("${day.minusDays(1)} 22:00:00" to "$day 02:00:00", "$day 02:30:00" to "$day 06:30:00").forEach { (b, e) ->
            health.add("10001", "sleeping", mutableMapOf("beginTime" to b, "endTime" to e, "sleepingTime" to "4.0"), e)
        }
        start(elder = true, tab = R.id.health_management)
        open("家庭作息", "ElderModelFunctionActivity")
        host.waitFor("this week") { host.top.findViewById<View>(R.id.function_rv).isShown }
        open("数据解读", "FamilyScheduleActivity")
        // shownPart uses first { }, which throws if no fragment matches yet, so the test waits for
        // one to appear.
        host.waitFor("page") { (host.top as FragmentActivity).supportFragmentManager.fragments.any { it.isResumed && it.isVisible && it !is DialogFragment } }
        host.waitFor("day") { texts(shownPart()).containsAll(listOf("1小时30分钟", "22:00", "06:30", "8小时0分钟", "1")) }
        host.click(shownPart().findViewById<View>(R.id.time_select_next_btn))
        // Yesterday is the latest day allowed, so stepping forward is refused with a toast.
        assertEquals("您最多只能查看到昨天的数据", host.toast)
        host.click("周")
        host.click("表格")
        // When today is Monday, yesterday falls in the previous week, so the test steps back one
        // week before looking for its data.
        if (today.dayOfWeek == DayOfWeek.MONDAY) host.click(shownPart().findViewById<View>(R.id.time_select_pre_btn))
        host.waitFor("week table") { texts(shownPart()).containsAll(listOf("$day", "06:30", "22:00", "8.0", "1")) }
        host.click("月")
        // On the first of the month, yesterday is in the previous month, so the test steps back
        // one month.
        if (today.dayOfMonth == 1) host.click(shownPart().findViewById<View>(R.id.time_select_pre_btn))
        host.waitFor("month") { texts(shownPart()).containsAll(listOf("每月家庭作息", "1小时30分钟", "22:00", "06:30", "8小时0分钟", "1")) }
    }

    @Test
    fun informationLists() {
        start()
        host.waitFor("headlines") { "高血压患者的饮食要点" in host.texts() && "冬季老人如何预防感冒" in host.texts() }
        host.click("老年大学")
        host.waitFor("elder university") { "太极拳入门第一课" in host.texts() && "智能手机使用入门" in host.texts() }
        open("高血压患者的饮食要点", "HealthInformationDetailActivity")
        assertEquals("http://app.example/news/102.html", webUrl())
        // Opening the article must add exactly one points record for 10001 whose type starts with
        // "2".
        host.waitFor("read counted") { health.of("10001", "points").filter { it["type"].toString().startsWith("2") }.size == 1 }
        back()
    }

    @Test
    fun articleWithAudio() {
        // The media info registers the lecture's audio URL with Robolectric's MediaPlayer shadow,
        // with a 60,000 ms duration and no preparation delay, so playback can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://main.example/files/103.mp3"), ShadowMediaPlayer.MediaInfo(60_000, 0))
        start()
        host.click("健康讲座")
        host.waitFor("lectures") { "糖尿病的日常管理" in host.texts() }
        open("糖尿病的日常管理", "HealthInformationDetailActivity")
        assertEquals("糖尿病的日常管理", host.top.findViewById<TextView>(R.id.bar_title).text)
        val play = host.top.findViewById<View>(R.id.play_btn)
        host.click(play)
        // A short idle lets the player prepare and start before isPlaying is checked.
        host.idle(100)
        val page = host.top as HealthInformationDetailActivity
        assertTrue(page.mediaPlayer!!.isPlaying)
        host.click(play)
        // A second tap on play stops playback and clears the page's mediaPlayer to null.
        assertEquals(null, page.mediaPlayer)
    }

    @Test
    fun videoPlayer() {
        start(elder = true)
        open("老年大学", "HealthInfoElderModeActivity")
        // The count shown for the video starts at 210. After one play it must read 211.
        host.waitFor("videos") { "210查看" in host.texts() && "98查看" in host.texts() }
        open("太极拳入门第一课", "SimpleMediaPlayerActivity")
        assertEquals("太极拳入门第一课", host.top.findViewById<TextView>(R.id.bar_title).text)
        back()
        back()
        open("老年大学", "HealthInfoElderModeActivity")
        // The list is reopened so its view count is loaded again after playing.
        host.waitFor("play counted") { "211查看" in host.texts() }
    }

    @Test
    fun rulesAndErrorPaths() {
        // With no sleeping rows, the schedule page must show the empty-data text.
        host.server.health.all.removeIf { it.kind == "sleeping" }
        start(elder = true, tab = R.id.health_management)
        open("家庭作息", "ElderModelFunctionActivity")
        host.waitFor("this week") { host.top.findViewById<View>(R.id.function_rv).isShown }
        open("数据解读", "FamilyScheduleActivity")
        host.waitFor("no schedule") { "暂无数据" in host.texts() }
        back()
        back()
        // The user is marked deleted after launch, so the next metric request is refused with the
        // "用户不存在" toast.
        host.server.users.need("10001").deleted = true
        open("体温", "ElderModelFunctionActivity")
        host.waitFor("refused") { host.toast == "用户不存在" }
    }
}
