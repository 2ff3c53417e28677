/*
 * Robolectric UI tests that drive the device-management screens through an AppHost and check both
 * what is on screen and what lands in the server's "devices" table. Each test opens the screens
 * through manager() or bracelet(), which log in, open Mine → 设备管理 and select a pager page. The
 * finders below locate views by visible text. shown() walks only the visible view tree, and inside
 * a ViewPager only the current page. up() and row() climb from a text to a clickable ancestor, and
 * dlg() reads views from the showing dialogs. Rows in store are told apart by kind: "binding",
 * "warning", "risk", "clock" and "voice". The @After hook stops the host after every test.
 */
package com.fenrarex.jjyl.jobs

import android.graphics.drawable.AnimationDrawable
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cncoderx.wheelview.WheelView
import com.fenrarex.jjyl.AppHost
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.ui.device.DevicesManagerActivity
import com.fenrarex.jjyl.ui.device.jiaibracelet.JiAiBraceletAlarmListActivity
import com.fenrarex.jjyl.ui.device.jiaibracelet.JiAiBraceletDetailsActivity
import com.fenrarex.jjyl.ui.device.jiaibracelet.JiAiBraceletMessageActivity
import com.fenrarex.jjyl.ui.device.sleepmattress.SleepMattressSettingActivity
import com.fenrarex.jjyl.ui.mine.PersonalInfoActivity
import com.torsavik.comment.state.ResultState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

/** Devices, from Mine → 设备管理 as 李明 (10002), who cares for 王秀兰 (10001, "妈妈", owner of the seeded devices). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp")
class DeviceJobsTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own AppHost and its
     * own server data.
     */
    private val host = AppHost()
    /**
     * This is a getter, so every use looks up the table again through host.server.
     */
    private val store get() = host.server.table("devices")
    /**
     * This IMEI is the bound bracelet's serial. It sits third in the binding order checked by
     * bound(), after NB0001 and SM0001.
     */
    private val imei = "865000000000001"

    @After
    fun stop() = host.stop()

    /** The views on screen, of a pager only its current page. */
    private fun shown(v: View = host.top.window.decorView): Sequence<View> = sequence {
        // Returning early prunes a hidden subtree, so none of its views are yielded.
        if (!v.isShown) return@sequence
        yield(v)
        // This cast throws ClassCastException if the top activity is not a FragmentActivity.
        val pages = (host.top as FragmentActivity).supportFragmentManager
        // A ViewPager is followed only into the fragment tagged "android:switcher:<pager
        // id>:<current item>", the tag FragmentPagerAdapter gives its pages. Pages kept alive off
        // screen therefore add no views. If that fragment is missing, listOfNotNull leaves the
        // pager with no children.
        val kids = if (v is ViewPager) listOfNotNull(pages.findFragmentByTag("android:switcher:${v.id}:${v.currentItem}")?.view)
            else if (v is ViewGroup) (0 until v.childCount).map(v::getChildAt) else emptyList()
        // The walk is pre-order and depth-first, so seen() lists texts in layout order;
        // deviceManagerAllMeRelative compares that order exactly.
        kids.forEach { yieldAll(shown(it)) }
    }

    /** Texts on screen now (the pager's current page only). */
    private fun seen() = shown().filterIsInstance<TextView>().map { it.text.toString() }.toList()
    /**
     * first() throws NoSuchElementException when no visible TextView has exactly this text.
     */
    private fun find(text: String) = shown().first { it is TextView && it.text.toString() == text }
    /**
     * The chain starts at the matched view itself and ends where a parent is not a View, so
     * first() throws if no ancestor passes the test.
     */
    private fun up(text: String, to: (View) -> Boolean) = generateSequence(find(text)) { it.parent as? View }.first(to)
    /**
     * This clicks the direct child of the RecyclerView that holds the text, that is, the whole
     * list row.
     */
    private fun row(text: String) = host.click(up(text) { it.parent is RecyclerView })
    private fun tap(id: Int) = host.click(host.top.findViewById<View>(id))
    /**
     * Only dialogs still showing are searched, and last() takes the latest one that has this id.
     * When several dialogs stack, as with the bind-user picker over the SN dialog, the newest
     * wins.
     */
    private fun <T : View> dlg(id: Int): T = ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.findViewById<T>(id) }.last()
    private fun edit(id: Int, s: String) = host.top.findViewById<EditText>(id).setText(s)
    /**
     * The joined texts serve as the wait's label. The condition needs every text present at once.
     */
    private fun wait(vararg texts: String) = host.waitFor(texts.joinToString()) { host.texts().containsAll(texts.toList()) }
    /**
     * The serials come back in store order, so the lists asserted below start with the seeded
     * NB0001, SM0001 and imei, followed by new bindings in the order they were made.
     */
    private fun bound() = store.all.filter { it.kind == "binding" }.map { it["deviceSn"] }
    private fun kind(k: String) = store.all.filter { it.kind == k }

    /** Start logged in, Mine → 设备管理, then the pager page [page]. */
    private fun manager(page: String = "妈妈", user: String = "10002") {
        host.loggedIn(user).launch()
        host.idle(4_500)
        tap(R.id.mine)
        tap(R.id.devices_manager)
        host.waitFor("page $page") { shown().any { it is TextView && it.text.toString() == page } }
        host.click(find(page))
        host.idle(1_000)
        host.waitFor("device list") { "＋ 添加设备" in seen() }
    }

    /**
     * The bracelet's detail screen counts as loaded once "去完善" appears.
     */
    private fun bracelet() {
        manager()
        row("吉爱手环")
        wait("去完善")
    }

    private fun back() = tap(R.id.back)

    @Test
    fun deviceManagerAllMeRelative() {
        manager("全部")
        assertTrue(seen().containsAll(listOf("NB烟雾报警器", "智能睡眠床垫", "吉爱手环", "妈妈", "绑定时间：2024-03-01 10:05:00")))
        host.click(find("我"))
        host.idle(1_000)
        host.waitFor { "＋ 添加设备" in seen() }
        // drop(1) skips the first visible text, so the check covers the three tab labels and the
        // add row only. On the "我" page no device rows remain.
        assertEquals(listOf("全部", "我", "妈妈", "＋ 添加设备"), seen().drop(1))
        host.click(find("妈妈"))
        host.idle(1_000)
        host.waitFor { "吉爱手环" in seen() }
        // Back on the "妈妈" page, the name appears once: as the tab, with no owner label repeated
        // on the rows.
        assertEquals(1, seen().count { it == "妈妈" })
    }

    @Test
    fun chooseDeviceModel() {
        manager()
        row("＋ 添加设备")
        wait("安防设备", "健康设备", "NB烟雾报警器", "智能摄像头", "智能睡眠床垫", "吉爱手环")
        row("智能摄像头")
        // The camera model can be listed but not opened, so tapping it only raises a toast.
        assertEquals("暂不支持的设备", host.toast)
        row("吉爱手环")
        tap(R.id.input_sn_number_btn)
        // The SN dialog is checked for the relative's name "妈妈" and for the bracelet's brand and
        // model.
        assertTrue(host.texts().containsAll(listOf("妈妈", "吉爱", "JA-W1")))
    }

    @Test
    fun bindBySnTypedAndScanned() {
        manager()
        row("＋ 添加设备")
        wait("NB烟雾报警器")
        row("NB烟雾报警器")
        tap(R.id.input_sn_number_btn)
        // Pressing 确定 with an empty SN is refused with a toast before anything is sent.
        host.click("确定")
        assertEquals("请输入SN号码", host.toast)
        dlg<EditText>(R.id.sn_input_et).setText("NB0002")
        host.click("确定")
        host.waitFor { host.toast == "绑定成功" }
        // Though 10002 is logged in, the binding made on the "妈妈" page is stored under the
        // relative's id 10001.
        assertEquals("10001", store.all.last().userId)
        back()
        host.click(find("全部"))
        host.idle(1_000)
        host.waitFor { seen().count { it == "NB烟雾报警器" } == 2 }
        row("＋ 添加设备")
        wait("智能睡眠床垫")
        row("智能睡眠床垫")
        // The scanned code fills the SN field, as the next line checks.
        host.scan("SM0002") { tap(R.id.scan_sn_number_btn) }
        assertEquals("SM0002", dlg<EditText>(R.id.sn_input_et).text.toString())
        host.click("确定")
        // The SN dialog opened from the "全部" page has no owner yet, so the bind person must be
        // chosen first.
        assertEquals("请选择绑定人", host.toast)
        host.click(dlg<View>(R.id.bind_user_tv))
        wait("我", "妈妈")
        row("妈妈")
        assertEquals("妈妈", dlg<TextView>(R.id.bind_user_tv).text.toString())
        host.click("确定")
        host.waitFor { host.toast == "绑定成功" }
        assertEquals(listOf("NB0001", "SM0001", imei, "NB0002", "SM0002"), bound())
        assertTrue(store.all.filter { it.kind == "binding" }.all { it.userId == "10001" })
    }

    @Test
    fun genericDeviceDetails() {
        manager()
        row("NB烟雾报警器")
        wait("烟雾浓度超标", "2024-03-03 12:00:00", "设备电量：90%", "NB烟雾报警器")
    }

    @Test
    fun removeGenericDevice() {
        manager()
        row("NB烟雾报警器")
        wait("设备电量：90%")
        host.click("设置")
        assertTrue(host.texts().containsAll(listOf("NB0001", "AJ-YG01-NB")))
        host.click("移除设备")
        // Removing the device returns to the manager list, where the remaining devices are still
        // listed.
        host.waitFor { host.top is DevicesManagerActivity && "智能睡眠床垫" in seen() && "NB烟雾报警器" !in seen() }
        assertEquals("移除成功", host.toast)
        assertEquals(listOf("SM0001", imei), bound())
    }

    @Test
    fun sleepMattressDetailsAndUnbind() {
        manager()
        row("智能睡眠床垫")
        wait("68", "16", "实时状态：在床", "设备电量：85%", "KM-S1", "SM0001")
        // The red dot shows that the mattress has unread warnings in the seed.
        assertTrue(host.top.findViewById<View>(R.id.emergency_red_dot).isShown)
        host.click("解绑设备")
        host.waitFor { host.top is DevicesManagerActivity && "吉爱手环" in seen() && "智能睡眠床垫" !in seen() }
        assertEquals("解绑成功", host.toast)
        assertEquals(listOf("NB0001", imei), bound())
    }

    @Test
    fun mattressAlarmSettings() {
        manager()
        row("智能睡眠床垫")
        wait("68")
        tap(R.id.setting_layout)
        // The wait holds until the settings request has answered, so the texts checked next are
        // the loaded values.
        host.waitFor("settings") { (host.top as SleepMattressSettingActivity).mViewModel.mSleepMattressDeviceSetting.value is ResultState.Success }
        wait("100次/分", "22:00 - 06:00", "10分钟")
        // Toggling the heart-rate switch saves at once; it is stored as heartRateAlarmSwitch =
        // true.
        tap(R.id.heart_sb)
        host.waitFor { host.toast == "设置成功" }
        tap(R.id.heart_rate_quick_layout)
        // Wheel index 30 is confirmed as "120次/分" and is stored as the Long 120L.
        dlg<WheelView>(R.id.relation_wheel).currentIndex = 30
        host.click("确定")
        wait("120次/分")
        tap(R.id.bed_layout)
        // The same time dialog is confirmed twice: first for the start (21 h, 30 min) and then for
        // the end (6 h, 30 min). This gives "21:30 - 06:30".
        dlg<WheelView>(R.id.wv_hour).currentIndex = 21
        dlg<WheelView>(R.id.wv_minute).currentIndex = 30
        host.click("确定")
        dlg<WheelView>(R.id.wv_hour).currentIndex = 6
        dlg<WheelView>(R.id.wv_minute).currentIndex = 30
        host.click("确定")
        wait("21:30 - 06:30")
        val saved = store.all.first { it["deviceSn"] == "SM0001" }["bedAlarm"] as Map<*, *>
        assertEquals(listOf(true, 120L, "21:30", "06:30"), listOf("heartRateAlarmSwitch", "heartRateQuick", "leaveBedStartTime", "leaveBedEndTime").map { saved[it] })
    }

    @Test
    fun mattressWarnings() {
        // An extra unread warning is added for the mattress before login. It is then listed above
        // the seeded "离床未归超过30分钟" one.
        store.add("10001", "warning", mutableMapOf("deviceSn" to "SM0001", "warningInfo" to "心率过快", "readFlag" to "0"))
        manager()
        row("智能睡眠床垫")
        wait("68")
        tap(R.id.emergency)
        wait("心率过快", "离床未归超过30分钟", "2024-03-02 03:20:00")
        assertTrue(host.texts().indexOf("心率过快") < host.texts().indexOf("离床未归超过30分钟"))
        back()
        // Leaving the warning list marks every SM0001 warning read (readFlag "1"), which hides the
        // dot.
        host.waitFor("dot gone") { !host.top.findViewById<View>(R.id.emergency_red_dot).isShown }
        assertTrue(kind("warning").filter { it["deviceSn"] == "SM0001" }.all { it["readFlag"] == "1" })
    }

    @Test
    fun braceletDetailsRingPhoneUnbind() {
        bracelet()
        assertTrue(host.texts().containsAll(listOf(imei, "JA-W1", "设备电量：76%")))
        assertTrue(host.top.findViewById<View>(R.id.message_red_dot).isShown && host.top.findViewById<View>(R.id.emergency_red_dot).isShown)
        host.click("去完善")
        dlg<EditText>(R.id.input_et).setText("1390000")
        host.click("确定")
        assertEquals("请输入正确的手机号", host.toast)
        dlg<EditText>(R.id.input_et).setText("13900000003")
        host.click("确定")
        wait("13900000003")
        assertEquals("修改成功", host.toast)
        assertEquals("13900000003", store.all.first { it["deviceSn"] == imei }["ringPhone"])
        host.click("解绑设备")
        host.waitFor { host.top is DevicesManagerActivity && "NB烟雾报警器" in seen() && "吉爱手环" !in seen() }
        assertEquals(listOf("NB0001", "SM0001"), bound())
    }

    @Test
    fun braceletRiskMessages() {
        bracelet()
        tap(R.id.emergency)
        wait("SOS求救", "手环按下SOS键", "低电量", "2024-03-05 09:00:00")
        // 低电量 is listed above SOS求救. Opening the list sets read = true on every risk row.
        assertTrue(host.texts().indexOf("低电量") < host.texts().indexOf("SOS求救"))
        assertTrue(kind("risk").all { it["read"] == true })
    }

    @Test
    fun braceletFrequency() {
        bracelet()
        tap(R.id.frequency)
        host.waitFor { host.top.findViewById<EditText>(R.id.heart_rate_frequency_et).text.toString() == "60" }
        // An empty field and a value of 2 are each refused with their own toast. The limit is
        // three minutes, so 30 passes.
        edit(R.id.blood_pressure_frequency_et, "")
        host.click("保存")
        assertEquals("请填写血压测量频率", host.toast)
        edit(R.id.blood_pressure_frequency_et, "2")
        host.click("保存")
        assertEquals("血压测量频率不能小于三分钟", host.toast)
        edit(R.id.blood_pressure_frequency_et, "30")
        edit(R.id.heart_rate_frequency_et, "20")
        edit(R.id.temperature_frequency_et, "120")
        host.click("保存")
        host.waitFor { host.top is JiAiBraceletDetailsActivity }
        assertEquals("修改成功", host.toast)
        // The three frequencies are stored in a cycle map under the keys blood, heart and heat, as
        // Ints.
        assertEquals(mapOf("blood" to 30, "heart" to 20, "heat" to 120), store.all.first { it["deviceSn"] == imei }["cycle"])
    }

    @Test
    fun braceletLocationMode() {
        bracelet()
        tap(R.id.location_type)
        host.waitFor { host.top.findViewById<View>(R.id.normal_mode_iv).isShown }
        tap(R.id.power_save_mode_layout)
        host.click("保存")
        host.waitFor { host.top is JiAiBraceletDetailsActivity }
        assertEquals("修改成功", host.toast)
        // Power-save mode is stored as locationType 2. Opening the screen again shows the
        // power-save icon and no normal-mode icon.
        assertEquals(2, store.all.first { it["deviceSn"] == imei }["locationType"])
        tap(R.id.location_type)
        host.waitFor { !host.top.findViewById<View>(R.id.normal_mode_iv).isShown && host.top.findViewById<View>(R.id.power_save_mode_iv).isShown }
    }

    @Test
    fun braceletAlarmList() {
        bracelet()
        tap(R.id.alarm_setting)
        wait("起床", "07:00", "吃药", "12:30")
        // Each alarm row is found by climbing from its name to the total_layout container, and its
        // switch and delete button are reached from there.
        host.click(up("起床") { it.id == R.id.total_layout }.findViewById<View>(R.id.alarm_switch))
        host.waitFor { host.toast == "编辑成功" }
        host.click(up("吃药") { it.id == R.id.total_layout }.findViewById<View>(R.id.delete_btn))
        host.waitFor { host.toast == "删除成功" && "吃药" !in host.texts() && "起床" in host.texts() }
        // Switching 起床 on stores status 1L, and deleting 吃药 leaves 起床 as the only clock row.
        assertEquals(listOf("起床" to 1L), kind("clock").map { it["name"] to it["status"] })
    }

    private fun listed(vararg texts: String) = host.waitFor { host.top is JiAiBraceletAlarmListActivity && host.texts().containsAll(texts.toList()) }

    private fun doubleTap(name: String) {
        Thread.sleep(600) // the row's 500 ms double-tap window runs on the wall clock: this is a new double tap
        host.idle(1_000)
        // performClick is called twice with no idle in between, so both clicks fall inside one
        // double-tap window; a double tap opens the alarm editor.
        up(name) { it.id == R.id.total_layout }.run { performClick(); performClick() }
        host.idle()
    }

    @Test
    fun braceletAlarmAddEditDelete() {
        bracelet()
        tap(R.id.alarm_setting)
        wait("起床")
        host.click("新增")
        // The first 新增 opens the editor. The second, with the name still empty, is refused with a
        // toast.
        host.click("新增")
        assertEquals("请输入闹钟名称", host.toast)
        edit(R.id.alarm_name_et, "散步")
        tap(R.id.alarm_time_tv)
        // Hour index 18 and minute index 5 are shown as "18:05". Toggling sat_sb stores sat = "Y",
        // while mon keeps "N".
        dlg<WheelView>(R.id.wv_hour).currentIndex = 18
        dlg<WheelView>(R.id.wv_minute).currentIndex = 5
        host.click("确定")
        tap(R.id.sat_sb)
        host.click("新增")
        listed("散步", "18:05")
        assertEquals("新增成功", host.toast)
        doubleTap("散步")
        assertEquals("散步", host.top.findViewById<EditText>(R.id.alarm_name_et).text.toString())
        edit(R.id.alarm_name_et, "晚饭后散步")
        host.click("保存")
        listed("晚饭后散步")
        doubleTap("起床")
        host.click("删除闹钟")
        host.waitFor { "起床" !in host.texts() && "晚饭后散步" in host.texts() }
        // Deleting 起床 leaves 吃药 first and the edited walk last, since the edit kept the walk's row
        // in place.
        val walk = kind("clock").last()
        assertEquals(listOf("吃药", "晚饭后散步"), kind("clock").map { it["name"] })
        assertEquals(listOf("18:05", "Y", "N"), listOf(walk.time, walk["sat"], walk["mon"]))
    }

    @Test
    fun braceletVoiceMessages() {
        // Every media file now reports 3200 ms. The list shows this as 3" and the message is
        // stored with audioTime "3200".
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3200, 0) }
        bracelet()
        tap(R.id.message)
        wait("3\"")
        val audio = up("3\"") { it.id == R.id.audio_layout }
        host.click(audio)
        assertTrue((audio.findViewById<ImageView>(R.id.audio_play_status_iv).background as AnimationDrawable).isRunning)
        host.click("语音输入")
        assertEquals("录音失败", host.toast)
        // The speech stand-in gives no result; what the app does on one: upload the recording and send it.
        val a = host.top as JiAiBraceletMessageActivity
        // An 800-byte recording is written where the activity looks for audio_record.wav, then
        // uploaded by calling uploadAudio directly.
        val wav = File(a.getExternalFilesDir(Environment.DIRECTORY_PODCASTS), "audio_record.wav").apply { writeBytes(ByteArray(800) { 1 }) }
        a.uploadAudio(wav.path)
        host.waitFor { host.texts().count { it == "3\"" } == 2 }
        val sent = kind("voice").last()
        assertEquals(listOf(1, "3200", imei), listOf(sent["itemType"], sent["audioTime"], sent["imei"]))
        // The upload's server file is found by the last path segment of voiceAddress, and its size
        // proves that all 800 bytes arrived.
        assertEquals(800, host.server.files[sent["voiceAddress"].toString().substringAfterLast('/')]!!.bytes.size)
    }

    @Test
    fun incompleteProfileOpensPersonalInfo() {
        // With urgentPhone blank, opening 设备管理 redirects to the personal-info screen with a toast.
        host.server.users.need("10002").profile["urgentPhone"] = ""
        host.loggedIn("10002").launch()
        host.idle(4_500)
        tap(R.id.mine)
        tap(R.id.devices_manager)
        host.waitFor { host.top is PersonalInfoActivity }
        assertEquals("请先完善个人信息", host.toast)
    }

    @Test
    fun unsupportedBoundDeviceAndSnBoundTwice() {
        // A bound CAM01 with mdId 4 shows up as a 智能摄像头 row, which cannot be opened.
        store.add("10001", "binding", mutableMapOf("deviceSn" to "CAM01", "mdId" to 4))
        manager()
        row("智能摄像头")
        assertEquals("暂不支持的设备", host.toast)
        row("＋ 添加设备")
        wait("吉爱手环")
        row("吉爱手环")
        tap(R.id.input_sn_number_btn)
        dlg<EditText>(R.id.sn_input_et).setText(imei)
        host.click("确定")
        host.waitFor { host.toast == "该设备已被绑定" }
        // Binding the bracelet's IMEI again is refused, so the three seeded bindings plus CAM01
        // make 4.
        assertEquals(4, bound().size)
    }

    @Test
    fun elderHomeTileAndSecurityTabOpenTheManager() {
        host.loggedIn("10002", elder = true).launch()
        host.idle(4_500)
        row("设备管理")
        assertTrue(host.top is DevicesManagerActivity)
        back()
        tap(R.id.home_safety)
        tap(R.id.my_devices_layout)
        host.waitFor { host.top is DevicesManagerActivity && "＋ 添加设备" in seen() }
        // Entering from the safety tab opens the manager with the pager on its second page.
        assertEquals(1, host.top.findViewById<ViewPager>(R.id.vp).currentItem)
    }
}
