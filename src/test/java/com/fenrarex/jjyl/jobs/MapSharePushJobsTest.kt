/*
 * Exercises the map track, background location reporting, WeChat share callbacks, sharing from the
 * download and invite screens, and push notification handling under Robolectric, logged in as
 * 10001 unless a test says otherwise. start seeds a clockin record on the fake server, launches as
 * the user and idles past the splash. Several tests drive components directly rather than through
 * taps: MapService is fed AMapLocation fixes, WXEntryActivity receives a hand-built WeChat
 * response intent, PushAgent's click and message handlers get UMessage objects, and
 * FamilyViewModel runs with no activity. Results are read from the fake server's health records,
 * SharedPreferences, the clipboard, toasts and the top activity.
 */
package com.fenrarex.jjyl.jobs

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.RadioButton
import com.amap.api.location.AMapLocation
import com.fenrarex.jjyl.AppHost
import com.fenrarex.jjyl.MapActivity
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.service.MapService
import com.fenrarex.jjyl.ui.SplashActivity
import com.fenrarex.jjyl.ui.UmengAgentActivity
import com.fenrarex.jjyl.ui.family.LocationMapActivity
import com.fenrarex.jjyl.ui.health.clockin.ClockInShareActivity
import com.fenrarex.jjyl.ui.mine.MyInviteCodeActivity
import com.fenrarex.jjyl.ui.mine.SettingResponseProcessDownloadActivity
import com.fenrarex.jjyl.ui.news.HealthInformationDetailActivity
import com.fenrarex.jjyl.viewmodel.FamilyViewModel
import com.fenrarex.jjyl.weight.SwitchButton
import com.fenrarex.jjyl.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.putSpValue
import com.torsavik.comment.state.ResultState
import com.torsavik.comment.util.Bus
import com.umeng.message.PushAgent
import com.umeng.message.entity.UMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.time.LocalDate
import com.tencent.mm.opensdk.channel.a.a as WeChatChecksum

/** The map, WeChat sharing and push, as 王秀兰 (10001), clocked in today (no clock-in prompt). */
@RunWith(RobolectricTestRunner::class)
class MapSharePushJobsTest {
    private val host = AppHost()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Fixed once per test instance. Its toString is yyyy-MM-dd, which the seeded location times
     * join with a time of day.
     */
    private val today = LocalDate.now()

    @After
    fun stop() = host.stop()

    private fun start(userId: String = "10001") {
        // Seeds the clockin record before launch, then launches as the user and idles 4.5 s past
        // the splash.
        host.server.health.add(userId, "clockin")
        host.loggedIn(userId).launch()
        host.idle(4_500)
    }

    /**
     * eventType is turned into text, then Double, then Int, so that both "19" and "19.0" match
     * type 19.
     */
    private fun events(type: Int) = host.server.health.of("10001", "event").filter { it["eventType"].toString().toDouble().toInt() == type }

    /** Taps the list row showing [text] (rows take the click, not their texts). */
    private fun tapRow(text: String) = host.click(generateSequence(host.view(text)) { it.parent as? View }.first { it.hasOnClickListeners() })

    /** A tap whose screen then finishes: the map's native part cannot be destroyed here, so the screen is left open. */
    private fun tapFinishing(v: View) {
        // Advances the main looper one second first, then clicks with performClick instead of
        // host.click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        v.performClick()
    }

    /**
     * Builds a GPS fix in 重庆市; pass a non-zero code to make a failed fix.
     */
    private fun location(address: String, lat: Double, lon: Double, code: Int = 0) =
        AMapLocation("gps").apply { latitude = lat; longitude = lon; this.address = address; city = "重庆市"; errorCode = code }

    @Test
    fun myDayTrack() {
        // Seeds two fixes for yesterday and two for today, each stamped with its own time.
        listOf("重庆市渝中区解放碑" to "${today.minusDays(1)} 09:00:00", "重庆市江北区观音桥" to "${today.minusDays(1)} 10:00:00",
            "重庆市渝中区朝天门" to "$today 08:00:00", "重庆市渝中区洪崖洞" to "$today 08:30:00").forEach { (a, t) ->
            host.server.health.add("10001", "location", mutableMapOf("lat" to 29.56, "lon" to 106.57, "addDetail" to a, "city" to "重庆市", "source" to 0), t)
        }
        start()
        val page = host.open(MapActivity::class.java)
        // The action button opens the track list, which starts on today.
        host.click(page.findViewById<View>(R.id.action))
        host.waitFor("today's track") { "重庆市渝中区洪崖洞" in host.texts() }
        assertTrue("重庆市渝中区朝天门" in host.texts() && "重庆市渝中区解放碑" !in host.texts())
        fun pick(day: LocalDate) {
            host.click("选择日期")
            // Breadth-first search of the latest dialog for the first DatePicker: each step
            // replaces the current level with all children of its ViewGroups and stops when a
            // level is empty.
            val picker = generateSequence(listOf(ShadowDialog.getLatestDialog().window!!.decorView)) { l -> l.filterIsInstance<ViewGroup>().flatMap { g -> (0 until g.childCount).map(g::getChildAt) }.ifEmpty { null } }
                .flatten().filterIsInstance<DatePicker>().first()
            // DatePicker months are zero-based, so monthValue - 1: March, monthValue 3, is passed
            // as 2.
            picker.updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
            host.click("确定")
        }
        pick(today.minusDays(1))
        host.waitFor("yesterday's track") { "重庆市江北区观音桥" in host.texts() }
        assertTrue("重庆市渝中区解放碑" in host.texts() && "重庆市渝中区洪崖洞" !in host.texts())
        assertEquals(2, page.mlLatLngList.size) // the track is that day's alone
        // Two days back has no records, so the list empties and no points are left.
        pick(today.minusDays(2))
        host.waitFor("an empty day") { "重庆市江北区观音桥" !in host.texts() }
        assertTrue(page.mlLatLngList.isEmpty())
    }

    @Test
    fun pickAnAddressOnTheMap() {
        start()
        val page = host.open(LocationMapActivity::class.java)
        // Saving with no region chosen is refused with a data error toast.
        host.click("保存地址")
        assertEquals("数据异常,请选择相关的省市区信息", host.toast)
        host.click(page.findViewById<View>(R.id.linkage_layout))
        // Tapping the region field before a province is chosen gives a toast while the provinces
        // load.
        host.click(host.view("请选择所在地区").rootView.findViewById<View>(R.id.region))
        assertEquals("请先选择省", host.toast)
        host.waitFor("provinces") { "四川省" in host.texts() }
        tapRow("重庆市")
        // Province 重庆市 also names its only city, so once the city level is listed that name shows
        // twice.
        host.waitFor("cities") { "四川省" !in host.texts() && host.texts().count { it == "重庆市" } == 2 }
        tapRow("重庆市")
        host.waitFor("districts") { "沙坪坝区" in host.texts() }
        tapRow("渝中区")
        // The region text joins the province, city and district names.
        assertEquals("重庆市重庆市渝中区", page.findViewById<android.widget.TextView>(R.id.location_region).text.toString())
        host.click("保存地址")
        assertEquals("请完善详细地址", host.toast)
        page.findViewById<EditText>(R.id.search_detail_location).setText("解放碑步行街")
        page.findViewById<EditText>(R.id.room_no_et).setText("5栋2单元301")
        // sure_info sets the result: ids under pc, rc and dc, names under pn, rn and dn, plus the
        // detail address and room number.
        tapFinishing(page.findViewById(R.id.sure_info))
        val result = shadowOf(page).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // getLongExtra's default of 0 would show up here for any missing id.
        assertEquals(listOf(500000L, 500100L, 500103L), listOf("pc", "rc", "dc").map { result.getLongExtra(it, 0) })
        assertEquals(listOf("重庆市", "重庆市", "渝中区", "解放碑步行街", "5栋2单元301"),
            listOf("pn", "rn", "dn", "location", "roomNo").map { result.extras!!.get(it).toString() })
    }

    @Test
    fun backgroundLocationReport() {
        start()
        // Counts the existing location records, so that fixes returns only the addDetail of
        // records added later, in id order.
        val before = host.server.health.of("10001", "location").size
        val fixes = { host.server.health.of("10001", "location").sortedBy { it.id }.drop(before).map { it["addDetail"] } }
        // Drains the queue of started services to check that the launch started MapService.
        val started = generateSequence { shadowOf(app).nextStartedService }.map { it.component!!.className }.toList()
        assertTrue(started.toString(), MapService::class.java.name in started)
        // A MapService instance built by Robolectric is fed fixes directly, without the location
        // SDK.
        val service = Robolectric.buildService(MapService::class.java).create().startCommand(0, 1).get()
        service.onLocationChanged(location("重庆市渝中区解放碑", 29.5575, 106.5770))
        service.onLocationChanged(location("定位失败", 0.0, 0.0, code = 12)) // a failed fix is not reported
        service.onLocationChanged(location("重庆市江北区观音桥", 29.5750, 106.5330))
        host.idle()
        // Uploads are asynchronous, so this waits until exactly two records have been added.
        host.waitFor("stored") { host.server.health.of("10001", "location").size == before + 2 }
        assertEquals(setOf("重庆市渝中区解放碑", "重庆市江北区观音桥"), fixes().toSet()) // two uploads, in either order
        val page = host.open(MapActivity::class.java)
        host.click(page.findViewById<View>(R.id.action))
        host.waitFor("track") { "重庆市江北区观音桥" in host.texts() && "重庆市渝中区解放碑" in host.texts() }
    }

    /** What WeChat sends back to the app's WXEntryActivity after a share. */
    private fun weChatAnswers(errCode: Int) {
        // The content names the app's WeChat app id. The same content, version value and package
        // are passed to WeChatChecksum.a, and the result goes in the checksum extra.
        val content = "weixin://sendresp?appid=${com.fenrarex.jjyl.util.Constant.WE_CHART_APP_ID}"
        // The response carries errCode and the ClockInShare transaction, written into the bundle
        // by the SDK's toBundle.
        val extras = Bundle().also { SendMessageToWX.Resp().apply { this.errCode = errCode; transaction = "ClockInShare" }.toBundle(it) }
        host.open(WXEntryActivity::class.java, Intent().putExtras(extras).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 638058496).putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", WeChatChecksum.a(content, 638058496, "com.tencent.mm")))
    }

    @Test
    fun weChatCallback() {
        start()
        host.open(ClockInShareActivity::class.java, Intent().putExtra("year", today.year).putExtra("month", today.monthValue).putExtra("day", today.dayOfMonth))
        val results = ArrayList<Int>()
        // Collects every Int posted under the WeChatShareResult key.
        Bus.observe<Int>("WeChatShareResult") { results += it }
        weChatAnswers(BaseResp.ErrCode.ERR_OK)
        assertTrue(host.top is ClockInShareActivity) // the callback screen finished
        // ERR_OK posts 200 once and logs one server event of type 50.
        assertEquals(listOf(200), results)
        host.waitFor("share logged") { events(50).size == 1 }
        // Cancel and denial only show a toast. Nothing more is posted, and the share screen stays
        // on top.
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL)
        assertEquals("登录取消", host.toast)
        weChatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED)
        assertEquals("拒绝授权", host.toast)
        assertEquals(listOf(200), results)
        assertTrue(host.top is ClockInShareActivity)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the gallery entry decodes the saved JPEG
    fun shareTheDownloadQr() {
        start()
        // Creates the Downloads directory where the QR image is saved. It also registers a stream
        // for the first MediaStore image URI, so the gallery copy can be measured.
        File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).mkdirs()
        val gallery = java.io.ByteArrayOutputStream()
        shadowOf(app.contentResolver).registerOutputStream(android.net.Uri.parse("${android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), gallery)
        host.open(SettingResponseProcessDownloadActivity::class.java)
        // Each WeChat option closes the sheet, so 复制链接 is gone afterwards; 分享 reopens the sheet
        // each time.
        listOf("微信好友", "朋友圈").forEach {
            host.click("分享")
            host.click(it) // WeChat is not installed here: the SDK's sendReq returns false and the sheet just closes
            assertFalse("复制链接" in host.texts())
        }
        host.click("分享")
        host.click("复制链接")
        assertEquals("复制成功", host.toast)
        // The clipboard must hold the download page link.
        assertEquals("http://app-download.example/apk/download.html", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        host.click("分享")
        host.click("保存图片")
        assertEquals("图片保存成功", host.toast)
        // single fails unless exactly one file was saved. The name prefix, a non-empty file and
        // bytes in the gallery stream confirm both copies.
        val saved = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).listFiles()!!.single()
        assertTrue(saved.name.startsWith("jjyl_download_qr_") && saved.length() > 0 && gallery.size() > 0)
    }

    @Test
    fun inviteCodeShare() {
        start()
        host.click(host.top.findViewById<View>(R.id.mine))
        host.click("我的邀请码")
        // Waits for an invite code that starts with YQ.
        host.waitFor("code") { host.texts().any { it.startsWith("YQ") } }
        host.click(host.top.findViewById<View>(R.id.share_btn)) // the code as WeChat text; sendReq's false is not looked at
        assertTrue(host.top is MyInviteCodeActivity)
    }

    @Test
    fun pushRegistrationAndAlias() {
        start()
        // Logging in as 10001 registers the alias userId:10001, read back as a string set from the
        // umeng_push preferences.
        assertEquals(setOf("userId:10001"), app.getSharedPreferences("umeng_push", 0).getStringSet("aliases", null))
    }

    @Test
    fun notificationClickRouting() {
        host.server.health.add("10001", "clockin")
        host.loggedIn()
        // Grants every permission the app's manifest requests.
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        // A push body with an empty extra opens UmengAgentActivity, which hands over to the
        // splash.
        host.open(UmengAgentActivity::class.java, Intent().putExtra("body", "{\"extra\":{}}"))
        assertTrue(host.top is SplashActivity)
        host.idle(4_500)
        val main = host.top
        // The click handler the app set on PushAgent; !! fails the test if none was set.
        val click = PushAgent.getInstance(app).notificationClickHandler!!
        // Type 19 via openActivity, then an action with no extra, leaves the main screen's
        // home_safety tab checked.
        click.openActivity(app, UMessage().apply { extra = mapOf("type" to "19") })
        click.dealWithCustomAction(app, UMessage())
        assertTrue(main.findViewById<RadioButton>(R.id.home_safety).isChecked)
        click.dealWithCustomAction(app, UMessage().apply { extra = mapOf("type" to "31") })
        // Type 24 with a url and a title opens the news detail screen marked isPush. Types 19, 31
        // and 24 each log one server event, the last one with its title.
        click.dealWithCustomAction(app, UMessage().apply { extra = mapOf("type" to "24", "url" to "http://main.example/files/none.html", "title" to "春季养生") })
        host.idle()
        assertTrue(host.top is HealthInformationDetailActivity)
        assertTrue(host.top.intent.getBooleanExtra("isPush", false))
        host.click(host.top.findViewById<View>(R.id.back))
        host.waitFor("events") { events(19).size == 1 && events(31).size == 1 && events(24).size == 1 }
        assertEquals("春季养生", events(24).single()["title"])
    }

    @Test
    fun alarmNotificationsAndPushSwitch() {
        start()
        val handler = PushAgent.getInstance(app).messageHandler!!
        // Returns the channel id the message handler picks for a fall-alarm notification with the
        // given sound and play flag.
        fun channel(sound: String?, play: Boolean = true) = handler.getNotification(app, UMessage().apply { title = "跌倒报警"; this.sound = sound; play_sound = play }).channelId
        // Only the exact sound Alarm with play_sound set gets the alarm channel. Lowercase alarm,
        // no sound, or playing turned off all fall back to umeng_push.
        assertEquals("alarm_notification_channel", channel("Alarm"))
        assertEquals(listOf("umeng_push", "umeng_push", "umeng_push"), listOf(channel("alarm"), channel(null), channel("Alarm", play = false)))
        host.click(host.top.findViewById<View>(R.id.mine))
        host.click("提醒设置")
        val push = host.top.findViewById<SwitchButton>(R.id.push_tb)
        assertTrue(push.isChecked)
        // Switching off writes false to the app's umeng_push_enable flag and to the enabled flag
        // in the umeng_push preferences; switching back on sets the app flag to true again.
        host.click(push)
        assertFalse(getSpValue("SaveSpKey", "umeng_push_enable", true))
        assertFalse(app.getSharedPreferences("umeng_push", 0).getBoolean("enabled", true))
        host.click(push)
        assertTrue(getSpValue("SaveSpKey", "umeng_push_enable", false))
    }

    @Test
    fun pushRegistrationFailsWithoutAUser() {
        host.server.health.add("10001", "clockin")
        host.loggedIn()
        // Clears userId after loggedIn, so the launch registers with an empty alias.
        putSpValue("NotSaveSpKey", "userId", "")
        host.launch()
        host.idle(4_500)
        // Registration with an empty alias shows this failure toast and stores no aliases.
        assertTrue(ShadowToast.showedToast("推送服务注册失败:alias为空,您将暂时无法使用推送服务"))
        assertTrue(app.getSharedPreferences("umeng_push", 0).getStringSet("aliases", emptySet())!!.isEmpty())
    }

    /** What a POI pick sends after reverse geocoding (a municipality has no city name): names resolve level by level. */
    @Test
    fun districtNamesResolveToIds() {
        val vm = FamilyViewModel()
        // The input splits on commas into province, an empty city, the district and a blank last
        // part; the result holds one id per level.
        vm.selectDistrictId("重庆市,,渝中区, ")
        host.waitFor("ids") { vm.mSelectDistrictIdEntity.value is ResultState.Success }
        assertEquals(listOf(500000L, 500100L, 500103L), (vm.mSelectDistrictIdEntity.value as ResultState.Success).data.map { it.districtId })
        // A district that cannot be resolved fails the whole lookup, with an error naming it.
        vm.selectDistrictId("重庆市,重庆市,锦江区, ")
        host.waitFor("refusal") { vm.mSelectDistrictIdEntity.value is ResultState.Error }
        assertEquals("未找到地区:锦江区", (vm.mSelectDistrictIdEntity.value as ResultState.Error).error.errorMsg)
    }
}
