/*
 * Drives the Mine tab and every screen reached from it inside a Robolectric-hosted app, checking
 * both what the user sees and what the fake server in host.server stored. JUnit builds a new
 * instance per test, so each test gets its own AppHost; it logs a seeded user in through mine() or
 * open(), then clicks by view id or visible text. Instead of fixed delays, it waits on predicates
 * through host.waitFor, apart from the idle pauses after launch and after mode switches. Server
 * tables (users, social, remind, feedback, health) are read back to prove each action was stored.
 * The last tests call view models directly to reach server rules the screens never trigger.
 */
package com.fenrarex.jjyl.jobs

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.fenrarex.jjyl.AppHost
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.MainActivity
import com.fenrarex.jjyl.ui.health.HealthMangerWebActivity
import com.fenrarex.jjyl.ui.mine.*
import com.fenrarex.jjyl.util.AndroidInterface
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.viewmodel.FeedbackViewModel
import com.fenrarex.jjyl.viewmodel.InviteCodeModel
import com.fenrarex.jjyl.viewmodel.MsgViewModel
import com.fenrarex.jjyl.viewmodel.ReminderSettingsViewModel
import com.fenrarex.jjyl.weight.SwitchButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The Mine tab, its settings, messages, feedback, invite codes and hotline. */
@RunWith(RobolectricTestRunner::class)
class MineJobsTest {
    /**
     * JUnit 4 makes a new test-class instance for every test method, so this host and its server
     * state are never shared between tests.
     */
    private val host = AppHost()

    @After
    fun stop() = host.stop()

    private val users get() = host.server.users
    private fun tap(id: Int) = host.click(host.top.findViewById<View>(id))
    /**
     * Every view helper resolves against host.top, so it only works once the expected screen is in
     * front; text() throws when the id is not on that screen.
     */
    private fun text(id: Int) = host.top.findViewById<TextView>(id).text.toString()
    private fun type(id: Int, s: String) = host.top.findViewById<EditText>(id).setText(s)
    /**
     * Passes only when all given strings are on screen at the same time; the joined strings also
     * serve as the wait label.
     */
    private fun wait(vararg t: String) = host.waitFor(t.joinToString()) { host.texts().containsAll(t.toList()) }
    /**
     * ShadowToast.showedToast matches any toast shown so far in the test, not only the latest one;
     * the host.toast comparisons elsewhere check the most recent toast.
     */
    private fun toast(t: String) = host.waitFor("toast $t") { ShadowToast.showedToast(t) }
    /**
     * Finishes the top activity rather than pressing back, then idles so the previous screen has
     * resumed before the next click.
     */
    private fun back() { host.top.finish(); host.idle() }
    /**
     * Reads the NotSaveSpKey preference file, which holds the login data, with an empty default.
     */
    private fun sp(key: String) = getSpValue("NotSaveSpKey", key, "")
    /**
     * Walks up the parents of the view showing the text until it reaches the item view sitting
     * directly in a RecyclerView, and clicks that row. first() throws if the text is not inside a
     * list.
     */
    private fun row(text: String) = host.click(generateSequence(host.view(text)) { it.parent as? View }.first { it.parent is RecyclerView })
    /**
     * Reified, so the class name serves as the wait label and the check tests the real type of the
     * top activity.
     */
    private inline fun <reified T> on() = host.waitFor(T::class.java.simpleName) { host.top is T }

    /** Logged in, on the Mine tab showing the user's name. */
    private fun mine(user: String = "10001", elder: Boolean = false) {
        // elder=true brings up the elder layout, whose Mine entries are list tiles; the 4500 ms
        // idle advances past launch before the tab is tapped.
        host.loggedIn(user, elder).launch()
        host.idle(4_500)
        tap(R.id.mine)
        // Waits for this user's name and phone as the server holds them, so the tab has loaded
        // real data and is not merely visible.
        wait(users.need(user).profile["userName"].toString(), users.need(user).phone)
    }

    /**
     * Each label in path is clicked on whatever screen the previous click opened, in the order
     * given.
     */
    private fun open(entry: String, vararg path: String) {
        mine()
        host.click(entry)
        path.forEach { host.click(it) }
    }

    /**
     * The confirmation toast must name the phone; the code is then read from the server's record,
     * and !! fails the test if none was issued for that phone.
     */
    private fun smsCode(phone: String): String {
        tap(R.id.get_sms_code)
        toast("验证码已通过短信发送至$phone")
        return host.server.smsCodes[phone]!!
    }

    /**
     * Writes a three-byte file to the app cache dir; the picker tests pass its path, and the about
     * test relies on it as cache to clear.
     */
    private fun photo(name: String) = File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes(byteArrayOf(1, 2, 3)) }

    @Test
    fun mineTabEntriesOpenTheirScreens() {
        mine()
        listOf("数据报告" to DataReportActivity::class.java, "个人信息" to PersonalInfoActivity::class.java,
            "提醒设置" to ReminderSettingsActivity::class.java,
            "意见反馈" to FeedBackListActivity::class.java, "设置" to SettingActivity::class.java,
            "服务热线" to ServiceCareLineActivity::class.java, "我的邀请码" to MyInviteCodeActivity::class.java,
            "填写邀请码" to InputInviteCodeActivity::class.java).forEach { (entry, screen) ->
            host.click(entry)
            // The entry label is the assertion message, so a failure names the entry that opened
            // the wrong screen; back() returns to Mine before the next entry.
            assertEquals(entry, screen, host.top.javaClass)
            back()
        }
        tap(R.id.message_center)
        assertEquals(MsgActivity::class.java, host.top.javaClass)
    }

    @Test
    fun elderMineTilesOpenTheirScreens() {
        mine(elder = true)
        // Elder mode reaches the same kinds of screens through list tiles, so row() clicks the
        // RecyclerView item rather than the label.
        listOf("消息中心" to MsgActivity::class.java, "个人信息" to PersonalInfoActivity::class.java,
            "邀请好友" to MyInviteCodeActivity::class.java, "邀请码" to InputInviteCodeActivity::class.java,
            "意见反馈" to FeedBackListActivity::class.java, "设置" to SettingActivity::class.java).forEach { (tile, screen) ->
            row(tile)
            assertEquals(tile, screen, host.top.javaClass)
            back()
        }
    }

    @Test
    fun messageCentreListsNoticesAndMarksThemRead() {
        val social = host.server.social
        // The read notice gets an explicit timestamp so its time string can be awaited on screen;
        // the unread one uses the default.
        val read = social.add("10001", "notice", mutableMapOf("type" to 2, "handleType" to 1, "isRead" to 1, "content" to "系统升级通知",
            "senderName" to "系统", "senderPhone" to ""), "2024-03-01 08:00:00")
        val unread = social.add("10001", "notice", mutableMapOf("type" to 2, "handleType" to 1, "isRead" to 0, "content" to "本周健康周报已生成",
            "senderName" to "系统", "senderPhone" to ""))
        mine()
        tap(R.id.message_center)
        wait("系统通知", "风险事件", "本周健康周报已生成", "系统升级通知", read.time)
        row("本周健康周报已生成")
        // Opening the unread notice must set isRead to 1 on that same server record.
        host.waitFor("read") { unread["isRead"] == 1 }
    }

    @Test
    fun personalInfoEditsNameUrgentPhoneAndHeadImage() {
        open("个人信息")
        // Waits until the card id from the server profile has filled in, so edits are made on a
        // loaded form.
        host.waitFor("profile") { text(R.id.card_id_et) == users.need("10001").profile["cardId"] }
        assertEquals("13800000001", text(R.id.phone_tv))
        // A seven-digit number is rejected before any request, so the latest toast is checked at
        // once.
        type(R.id.urgent_phone_et, "1380000")
        tap(R.id.save_btn)
        assertEquals("请输入正确的紧急联系人手机号", host.toast)
        type(R.id.name_et, "王秀英")
        type(R.id.urgent_phone_et, "13900000003")
        tap(R.id.head_pic)
        // Calls the picker's static result listener with one cached file, as the picker would
        // after a choice.
        PictureSelectionConfig.listener.onResult(listOf(LocalMedia().apply { androidQToPath = photo("head.png").path }))
        tap(R.id.save_btn)
        toast("保存成功")
        val profile = users.need("10001").profile
        assertEquals("王秀英" to "13900000003", profile["userName"] to profile["urgentPhone"])
        // The stored head image must be a server files URL, which shows the picked file was
        // uploaded before the profile was saved.
        assertTrue(profile["headImage"].toString().startsWith("http://main.example/files/"))
        // Saving leads back to MainActivity, and its Mine tab must show the new name.
        host.waitFor("Mine shows the new name") { host.top is MainActivity && text(R.id.user_name) == "王秀英" }
    }

    @Test
    fun incompleteProfileRedirectsToPersonalInfo() {
        // A blank urgentPhone makes the profile incomplete, so the device manager entry sends the
        // user to PersonalInfoActivity with a toast.
        users.need("10001").profile["urgentPhone"] = ""
        mine()
        tap(R.id.devices_manager)
        on<PersonalInfoActivity>()
        assertEquals("请先完善个人信息", host.toast)
        host.waitFor("profile") { text(R.id.name_et) == "王秀兰" }
        type(R.id.urgent_phone_et, "13800000002")
        tap(R.id.save_btn)
        toast("保存成功")
        assertEquals("13800000002", users.need("10001").profile["urgentPhone"])
    }

    @Test
    fun dataReportOpensTheMetricPageThePageAsksFor() {
        open("数据报告")
        assertEquals("数据报告", text(R.id.bar_title))
        // Calls the JavaScript bridge method the report page would call, with bloodPressure as the
        // metric.
        AndroidInterface(host.top).toDataDetail("bloodPressure")
        on<HealthMangerWebActivity>()
        // The URL handed to the web activity must end with the metric's route followed by a userId
        // parameter.
        assertTrue(host.top.intent.getStringExtra("url")!!.endsWith("mobile/index.html#/bloodPressure?userId="))
    }

    @Test
    fun logoutEndsAtLoginWithPreferencesCleared() {
        open("设置", "用户协议")
        assertEquals("用户协议", host.top.intent.getStringExtra("title"))
        back()
        host.click("退出登录")
        // Accepts any top activity whose simple name starts with LoginBy.
        host.waitFor("login") { host.top.javaClass.simpleName.startsWith("LoginBy") }
        assertTrue(ShadowToast.showedToast("退出成功！"))
        // Logout must clear both userId and the isLogin flag in NotSaveSpKey.
        assertEquals("", sp("userId"))
        assertFalse(getSpValue("NotSaveSpKey", "isLogin", false))
    }

    @Test
    fun aboutShowsVersionAndClearsCache() {
        // The cache file is written before Settings opens, so the about screen has something to
        // clear.
        photo("cached.bin")
        open("设置")
        // The about entry is matched by prefix, because its label has more text after 关于.
        host.click(host.texts().first { it.startsWith("关于") })
        wait("V3.3.6", "当前已是最新版本")
        tap(R.id.update_app)
        assertEquals("当前已是最新版本", host.toast)
        tap(R.id.cache_size)
        // Clearing must show the success toast, reset the size label to 0MB and delete the file
        // written earlier.
        assertEquals("清除成功！" to "0MB", host.toast to text(R.id.cache_size))
        assertFalse(File(RuntimeEnvironment.getApplication().cacheDir, "cached.bin").exists())
    }

    @Test
    fun changePhoneEndsAtLoginWithTheNewPhoneStored() {
        open("设置", "更换手机号")
        assertEquals("13800000001", text(R.id.phone_tv))
        host.click("更换手机号")
        on<SettingChangePhoneActivity>()
        type(R.id.phone_et, "1390000")
        tap(R.id.get_sms_code)
        assertEquals("请输入正确手机号", host.toast)
        type(R.id.phone_et, "13900000009")
        val code = smsCode("13900000009")
        // Always types a code that differs from the issued one: if the server issued 000000,
        // 111111 is typed; otherwise 000000.
        type(R.id.sms_code_et, if (code == "000000") "111111" else "000000")
        tap(R.id.sure_btn)
        toast("验证码错误") // a wrong code keeps the user logged in, on this screen
        on<SettingChangePhoneActivity>()
        // After the wrong code, the server phone and the login flag are both unchanged.
        assertEquals("13800000001" to true, users.need("10001").phone to getSpValue("NotSaveSpKey", "isLogin", false))
        type(R.id.sms_code_et, code)
        tap(R.id.sure_btn)
        host.waitFor("login") { host.top.javaClass.simpleName.startsWith("LoginBy") }
        // The correct code changes the server phone, logs out and clears the stored Phone key.
        assertEquals("13900000009", users.need("10001").phone)
        assertTrue(ShadowToast.showedToast("修改成功,请重新登录"))
        assertEquals("", sp("Phone"))
        assertFalse(getSpValue("NotSaveSpKey", "isLogin", false))
    }

    @Test
    fun changePassword() {
        open("设置", "修改密码")
        assertEquals("13800000001", text(R.id.phone_tv))
        type(R.id.password_et, "abc12345")
        type(R.id.repeat_password_et, "abc12346")
        tap(R.id.sure_btn)
        // The mismatch message comes from the app's string resource, so the test compares against
        // that resource rather than a literal.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.password_not_same), host.toast)
        type(R.id.repeat_password_et, "abc12345")
        // The SMS code is requested only after the passwords match, for the current phone.
        type(R.id.sms_code_et, smsCode("13800000001"))
        tap(R.id.sure_btn)
        toast("密码重置成功")
        assertEquals("abc12345", users.need("10001").password)
        // A successful reset returns to SettingActivity.
        on<SettingActivity>()
    }

    @Test
    fun elderModeSwitchRebuildsTheTabs() {
        open("设置", "长辈模式", "开启长辈模式", "确定")
        // The 1000 ms idle lets the confirmed switch be saved and MainActivity be rebuilt.
        host.idle(1_000)
        // Elder mode is kept in SaveSpKey, unlike the login data, which is kept in NotSaveSpKey.
        assertTrue(getSpValue("SaveSpKey", "is_elder_mode", false))
        on<MainActivity>()
        tap(R.id.mine)
        // The rebuilt Mine tab must show labels that only the elder layout has.
        wait("邀请好友", "每日打卡")
    }

    @Test
    fun unregisterNeedsTheAgreementThenEndsAtLogin() {
        open("设置", "注销账号", "申请注销")
        // Applying without ticking the agreement checkbox gives a toast naming the agreement.
        assertTrue(host.toast!!.startsWith("请阅读并同意《"))
        tap(R.id.protocol_cb)
        users.need("10001").deleted = true // the server refuses (meanwhile unregistered elsewhere): no logout
        host.click("申请注销")
        host.click("确定")
        toast("用户不存在")
        assertFalse(ShadowToast.showedToast("账号注销成功"))
        // userId still stored proves the failed request caused no logout.
        assertEquals("10001", sp("userId"))
        // Clearing the flag lets the second attempt succeed; the server then marks the user
        // deleted.
        users.all["10001"]!!.deleted = false
        host.click("申请注销")
        host.click("确定")
        host.waitFor("login") { host.top.javaClass.simpleName.startsWith("LoginBy") }
        assertTrue(users.all["10001"]!!.deleted)
        assertTrue(ShadowToast.showedToast("账号注销成功"))
        assertEquals("", sp("userId"))
    }

    @Test
    fun reminderSwitchesAndDetectionReminders() {
        open("提醒设置")
        // Waits for the medication switch to show checked before toggling, so the taps act on the
        // loaded settings.
        host.waitFor("fit loaded") { host.top.findViewById<SwitchButton>(R.id.medication_tb).isChecked }
        tap(R.id.medication_tb)
        tap(R.id.house_keep_sb)
        // Both toggles must reach the server's fit map: medState false and houseKeepingState true.
        host.waitFor("switches stored") { users.need("10001").settings["fit"].let { it is Map<*, *> && it["medState"] == false && it["houseKeepingState"] == true } }
        host.click("+ 添加测量提醒")
        // Confirming with no item picked is refused with 项目不能为空.
        host.click("确定")
        assertEquals("项目不能为空", host.toast)
        host.click("血压")
        host.click("心率")
        host.click("确定")
        // Items picked together are joined by a space into one event name; 00:00 shows because no
        // time was chosen.
        wait("血压 心率", "00:00")
        host.click("+ 添加测量提醒")
        host.click("血糖")
        host.click("确定")
        // Waits until 血糖 is listed and the 添加提醒 text is gone.
        host.waitFor("listed") { host.texts().let { "血糖" in it && "添加提醒" !in it } }
        val remind = host.server.table("remind")
        // Each confirmed dialog adds one detection record, in the order they were confirmed.
        assertEquals(listOf("血压 心率", "血糖"), remind.of("10001", "detection").map { it["eventName"] })
        // Finds the 血糖 row the same way row() does, then clicks its delete button instead of the
        // row.
        host.click(generateSequence(host.view("血糖")) { it.parent as? View }.first { it.parent is RecyclerView }.findViewById<View>(R.id.delete_tv))
        host.waitFor("deleted") { remind.of("10001", "detection").size == 1 }
        assertFalse("血糖" in host.texts())
    }

    @Test
    fun feedbackListRepliesAndWritingWithPhotos() {
        open("意见反馈")
        wait("字体能再大一些吗")
        row("字体能再大一些吗")
        wait("客服：您好，可在设置中开启长辈模式")
        // Takes the reply field from the last shown dialog that has one, since the shadow list
        // also keeps earlier dialogs.
        ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<EditText>(R.id.reply_et) }.last().setText("好的，谢谢")
        host.click("回复")
        wait("我：好的，谢谢")
        host.click("关闭")
        host.click("写反馈")
        on<FeedbackActivity>()
        // Validation order: empty phone, then bad phone, then empty content; each stops the submit
        // with its own toast.
        tap(R.id.sure)
        assertEquals("手机号不能为空！", host.toast)
        type(R.id.phone, "1380000")
        tap(R.id.sure)
        assertEquals("请输入正确手机号", host.toast)
        type(R.id.phone, "13800000001")
        tap(R.id.sure)
        assertEquals("反馈内容不能为空！", host.toast)
        type(R.id.feedback, "希望增加夜间模式")
        // The first cell of the photo grid opens the source chooser.
        host.click(host.top.findViewById<RecyclerView>(R.id.rv).getChildAt(0).findViewById<View>(R.id.iv))
        host.click("从相册选择")
        PictureSelectionConfig.listener.onResult(listOf(LocalMedia().apply { androidQToPath = photo("a.png").path },
            LocalMedia().apply { androidQToPath = photo("b.png").path }))
        // pic_size counts the photos returned, here 2.
        assertEquals("2", text(R.id.pic_size))
        tap(R.id.sure)
        host.waitFor("list") { host.top is FeedBackListActivity && "希望增加夜间模式" in host.texts() }
        val stored = host.server.table("feedback").all.map { it.data }
        // The new feedback is the last record and holds both image URLs; the reply becomes the
        // last map in the first feedback's replies, and filterIsInstance skips any entry that is
        // not a map.
        assertEquals(2, (stored.last()["imgUrl"] as List<*>).size)
        assertEquals("好的，谢谢", (stored.first()["replies"] as List<*>).filterIsInstance<Map<*, *>>().last()["replyContent"])
    }

    @Test
    fun myInviteCodeIsCopied() {
        open("我的邀请码")
        host.waitFor("code") { text(R.id.invite_code_tv) == "YQ10001" }
        host.click("复制邀请码")
        // !! fails the test if nothing was copied to the clipboard.
        val clip = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("YQ10001", clip.getItemAt(0).text.toString())
    }

    @Test
    fun enterAnInviteCodeOnce() {
        open("填写邀请码")
        tap(R.id.sure_btn)
        assertEquals("请输入邀请码", host.toast)
        // Three codes in turn on one screen: an unknown code, the user's own code, then 10002's
        // code, which succeeds.
        listOf("YQ999" to "邀请码不存在", "YQ10001" to "不能填写自己的邀请码", "YQ10002" to "提交成功").forEach { (code, answer) ->
            type(R.id.input_invite_code_et, code)
            tap(R.id.sure_btn)
            toast(answer)
        }
        wait("您已填写邀请码", "YQ10002")
        // Success credits 10 points to 10002, the code's owner, summed over that user's points
        // records.
        assertEquals(10, host.server.health.of("10002", "points").sumOf { (it["score"] as Number).toInt() })
        back()
        // Reopening the entry shows the code already entered, so a code can only be entered once.
        host.click("填写邀请码")
        wait("您已填写邀请码", "YQ10002")
    }

    @Test
    fun serverRulesBehindTheseJobs() {
        // Clears the LiveData, runs the call and waits for a value that is not Loading, then
        // returns the error message, or ok for any other result. Clearing first stops an earlier
        // answer from ending the wait.
        fun <T> answer(live: MutableLiveData<ResultState<T>>, call: () -> Unit): String {
            live.value = null
            call()
            host.waitFor("answer") { live.value.let { it != null && it !is ResultState.Loading } }
            return (live.value as? ResultState.Error)?.error?.errorMsg ?: "ok"
        }
        val invite = InviteCodeModel()
        fun enter(code: String) = answer(invite.mSubmitInviteCode) { invite.submitInviteCode(hashMapOf("userId" to "10002", "inviteCode" to code)) }
        // The first entry by 10002 succeeds; the repeat is refused.
        assertEquals(listOf("ok", "您已填写过邀请码"), listOf(enter("YQ10001"), enter("YQ10001")))
        val fb = FeedbackViewModel()
        val hers = host.server.table("feedback").all.first().id.toInt()
        // 10002 replying to the first stored feedback is refused with 反馈不存在.
        assertEquals("反馈不存在", answer(fb.mFeedbackViewModel) { fb.replyFeedback(mapOf("userId" to "10002", "feedbackId" to hers, "replyContent" to "好")) })
        val rem = ReminderSettingsViewModel()
        val event = host.server.table("remind").add("10001", "detection", mutableMapOf("eventName" to "血压", "remindTime" to "08:00"))
        // 10002 deleting a reminder stored for 10001 is refused with 提醒不存在.
        assertEquals("提醒不存在", answer(rem.mDeleteReminderEventViewModel) { rem.deleteReminderEvent("10002", event.id.toInt()) })
        val msg = MsgViewModel()
        repeat(3) { host.server.social.add("10001", "notice", mutableMapOf("type" to 2, "handleType" to 1, "isRead" to 0, "content" to "通知$it")) }
        answer(msg.mSystemNotifications) { msg.getSystemNotifications("10001", 2, 2) }
        val page = (msg.mSystemNotifications.value as ResultState.Success).data
        // Three notices, page 2 of size 2: pages = ceil(3/2) = 2, and page 2 holds 3 − 2 = 1
        // record.
        assertEquals(listOf(1, 3, 2), listOf(page.records.size, page.total, page.pages))
    }

    @Test
    fun serviceHotlineCallsAfterConfirming() {
        open("服务热线")
        wait("服务电话：400-800-1234", "服务电话：0728-12345")
        host.click("拨打服务热线")
        host.click("呼叫")
        // A call happens only after 呼叫 is confirmed; the last ACTION_CALL intent recorded in
        // host.external must dial the first hotline number.
        val call = host.external.last { it.action == Intent.ACTION_CALL }
        assertEquals("tel:400-800-1234", call.dataString)
    }
}
