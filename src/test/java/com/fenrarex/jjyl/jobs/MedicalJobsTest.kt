/*
 * Robolectric journeys through the medical area: family-doctor signing, consultations,
 * health-check booking and reports, the personal health record, points quests, and the server's
 * own rules for these. Each test seeds rows into the fake server's tables before launch. It then
 * drives the app by clicking views found by their text or id, waits for the expected screen, text
 * or toast, and finally reads back what the server stored. The helpers share one host per test
 * instance, and the last test calls the view models directly with no screen in between. After each
 * test the host is stopped and the recognizer's scripted result is cleared.
 */
package com.fenrarex.jjyl.jobs

import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fenrarex.jjyl.AppHost
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.ui.dialog.DatePickerForHealthCheckReserveDialog
import com.fenrarex.jjyl.ui.medical.DoctorSignAgreementActivity
import com.fenrarex.jjyl.ui.medical.HealthCheckReportActivity
import com.fenrarex.jjyl.ui.medical.MedicalFragment
import com.haibin.calendarview.CalendarView
import com.iflytek.cloud.ui.RecognizerDialog
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import androidx.lifecycle.MutableLiveData
import com.fenrarex.jjyl.viewmodel.MedicalCareDoctorConsultViewModel
import com.fenrarex.jjyl.viewmodel.MedicalCareViewModel
import com.google.gson.Gson
import com.torsavik.comment.state.ResultState
import okhttp3.MediaType
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class MedicalJobsTest {
    /**
     * JUnit creates a new instance of the class for each test method, so every test starts with a
     * fresh host and a fresh fake server.
     */
    private val host = AppHost()
    /**
     * A custom getter, so each use asks the current server for the table again instead of keeping
     * a reference.
     */
    private val medical get() = host.server.table("medical")

    @After
    fun stop() {
        // heard is set through the class rather than an instance, so a value left by the consult
        // test would otherwise reach the voice button in whichever test runs next.
        RecognizerDialog.heard = null
        host.stop()
    }

    /**
     * Logs in the default user, optionally as an elder, launches, and lets 4,500 ms of idle time
     * pass before the test touches anything.
     */
    private fun start(elder: Boolean = false) {
        host.loggedIn(elder = elder).launch()
        host.idle(4_500)
    }

    /**
     * Launches and then clicks the home list row labelled name; the row is clicked, not the label
     * itself.
     */
    private fun tile(name: String) {
        start()
        host.click(row(name))
    }

    /** The list row (child of a RecyclerView) that shows [text]. */
    private fun row(text: String): View = generateSequence(host.view(text)) { it.parent as? View }.first { it.parent is RecyclerView }

    /**
     * Walks up from the view showing text to the first ancestor with the given id, such as a
     * button container around a label; it throws if no ancestor has that id.
     */
    private fun up(text: String, id: Int): View = generateSequence(host.view(text)) { it.parent as? View }.first { it.id == id }
    /**
     * Passes only when every given string is on screen at once; the joined strings also name the
     * wait in a failure.
     */
    private fun shows(vararg t: String) = host.waitFor(t.joinToString()) { host.texts().containsAll(t.toList()) }
    /**
     * Compares the simple class name of the top activity, so a name must match exactly, without
     * its package.
     */
    private fun screen(name: String) = host.waitFor(name) { host.top.javaClass.simpleName == name }
    /**
     * Sets the text directly on the top activity's field, with no key events or focus change.
     */
    private fun type(id: Int, s: String) = host.top.findViewById<EditText>(id).setText(s)
    /**
     * Only the latest toast is compared, so an earlier toast that has already been replaced does
     * not count.
     */
    private fun toast(t: String) = host.waitFor("toast $t") { host.toast == t }

    /**
     * Seeds a contract for user 10001 and returns the stored row. Tests pass state 1 for a live
     * contract, 4 together with a past date, and 0 in the server rules test, where it still blocks
     * a second application. Because the returned row is the one the server keeps,
     * historyCancelRenewalAndResign can read a later change to renewType from it.
     */
    private fun signed(state: Int = 1, time: String = LocalDate.now().toString() + " 08:00:00") = medical.add("10001", "contract",
        mutableMapOf("teamId" to 1L, "teamName" to "社区家庭医生一团队", "chiefName" to "张建国", "teamHeadUrl" to "", "stateType" to state.toLong(),
            "renewType" to 0L, "auditNok" to 0L, "projectId" to "1"), time)

    /** The upload route belongs to the devices area; registered here only when this tree lacks it. */

    @Test
    fun serviceShowsTeamAndProjects_signTakesCheckedProjects() {
        tile("健康签约")
        screen("DoctorServiceActivity")
        shows("张建国", "主任医师", "社区家庭医生一团队", "基础服务包", "基础包", "高血压管理包", "非基础包", "立即签约")
        // The list holds three rows for the team's packages.
        assertEquals(3, host.top.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount)
        // Only the checkbox area inside the row toggles the package; clicking the row itself opens
        // the project detail, as projectDetail shows.
        host.click(row("高血压管理包").findViewById<View>(R.id.checkbox_layout))
        host.click("立即签约")
        screen("DoctorSignAgreementActivity")
        // Two comma-joined ids arrive although only one checkbox was clicked in this test.
        assertEquals("1,2", host.top.intent.getStringExtra("projectIds"))
        // The agreement form is prefilled with the logged-in user's name and phone.
        shows("社区家庭医生一团队", "王秀兰", "13800000001")
    }

    @Test
    fun signedStateHidesSigning() {
        signed()
        tile("健康签约")
        shows("已签约", "张建国")
        // A signed user sees neither the sign button nor the package list.
        assertTrue("立即签约" !in host.texts() && "基础服务包" !in host.texts())
    }

    @Test
    fun teamAndDoctorDetail() {
        tile("健康签约")
        shows("张建国")
        // The team screen opens from the doctor header, not from a list row.
        host.click(host.top.findViewById<View>(R.id.doctor_info_layout))
        screen("DoctorGroupActivity")
        shows("张建国", "陈静")
        host.click(row("陈静"))
        screen("DoctorDetailInfoActivity")
        shows("陈静", "主管护师", "社区家庭医生一团队", "负责上门随访、健康宣教和用药指导。")
    }

    @Test
    fun projectDetail() {
        tile("健康签约")
        shows("高血压管理包")
        host.click(row("高血压管理包"))
        screen("DoctorSignProjectDetailsActivity")
        shows("高血压管理包", "120元", "高血压患者", "每季度血压随访、用药指导、生活方式干预。")
    }

    /**
     * Brings the test to the agreement form for the default user, waiting for the prefilled name
     * so later field reads see loaded data.
     */
    private fun agreement() {
        tile("健康签约")
        shows("基础服务包", "张建国")
        host.click("立即签约")
        screen("DoctorSignAgreementActivity")
        shows("王秀兰")
    }

    /** Draws on the signature pad; the picture goes to the (shadow) media store and back. */
    private fun sign() {
        // One buffer serves every registered URI: whatever the signature screen writes to any of
        // them is what later reads of any of them return.
        val png = ByteArrayOutputStream()
        val resolver = shadowOf(host.top.contentResolver)
        (1..3).map { Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/$it") }.forEach {
            resolver.registerOutputStream(it, png)
            resolver.registerInputStreamSupplier(it) { ByteArrayInputStream(png.toByteArray()) }
        }
        host.click(host.top.findViewById<View>(R.id.signature_layout))
        screen("SignatureActivity")
        val pad = host.top.findViewById<View>(R.id.signature_view)
        // All three events share one down time and one event time.
        val t = SystemClock.uptimeMillis()
        // Three points along a diagonal with y at half of x: (10,5) down, (60,30) move, (120,60)
        // up, which is enough to draw a stroke on the pad.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 120f)
            .forEach { (a, x) -> pad.dispatchTouchEvent(MotionEvent.obtain(t, t, a, x, x / 2, 0)) }
        host.click("确定")
        screen("DoctorSignAgreementActivity")
    }

    @Test
    fun signAgreementWithSignature() {
        agreement()
        host.click("提交签约")
        toast("请输入户成员数")
        type(R.id.family_member_count_et, "3")
        type(R.id.aged, "2")
        host.click("提交签约")
        toast("需要同意签约协议才能进行签约")
        host.top.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        host.click("提交签约")
        toast("请进行电子签名")
        sign()
        // The upload finishes asynchronously, so the test waits until the form holds the signature
        // URL before submitting.
        host.waitFor("signature uploaded") { (host.top as DoctorSignAgreementActivity).signatureUrl != null }
        host.click("提交签约")
        screen("DoctorSignAgreementHistoryActivity")
        shows("签约成功", "张建国", "社区家庭医生一团队", "取消续约")
        // The elvis turns a missing toast into a plain mismatch with the expected text.
        assertEquals("签约申请提交成功", host.toast ?: "")
        val c = medical.of("10001", "contract").single()
        assertEquals("1", c["projectId"])
        assertEquals("王秀兰", c["signUserName"])
        // The household count typed as "3" is stored as the number 3 inside the protocol map.
        assertEquals(3L, (c["protocol"] as Map<*, *>)["bmembers"])
        // The last path segment of the stored signature URL is the key of the uploaded file on the
        // fake server, and non-empty bytes show that the drawn image reached it.
        assertTrue(host.server.files[c["signImgUrl"].toString().substringAfterLast('/')]!!.bytes.isNotEmpty())
        host.click(host.top.findViewById<View>(R.id.back))
        // One back press from the history returns to the main screen, so the service and agreement
        // screens were already closed.
        assertTrue("DoctorServiceActivity closed", host.top.javaClass.simpleName == "MainActivity")
    }

    @Test
    fun agreementChecks() {
        agreement()
        // Each required field is cleared in turn and its own message is expected; the old value is
        // put back so the next round gets past this field.
        listOf(R.id.sign_agreement_name_et to "请输入签约人姓名", R.id.sign_agreement_id_card_et to "请输入签约人身份证号",
            R.id.sign_agreement_phone_et to "请输入签约人电话").forEach { (id, message) ->
            val before = host.top.findViewById<EditText>(id).text.toString()
            type(id, "")
            host.click("提交签约")
            toast(message)
            type(id, before)
        }
        // A seven-digit phone passes the empty-field check but fails the format check.
        type(R.id.sign_agreement_phone_et, "1380000")
        host.click("提交签约")
        toast("请输入正确的电话号码")
        // None of the refused submissions stored a contract.
        assertTrue(medical.of("10001", "contract").isEmpty())
    }

    @Test
    fun pickAndCreateFamilyMembers() {
        agreement()
        host.click(host.top.findViewById<View>(R.id.family_member_select_layout))
        screen("MedicalFamilyMemberSelectActivity")
        // The existing family member is listed before any selection.
        shows("李明")
        host.click("确定")
        toast("请至少选择一个家庭成员")
        host.click("新增成员")
        screen("MedicalFamilyMemberCreateActivity")
        host.click("保存")
        toast("请输入家庭成员姓名")
        type(R.id.name_et, "王小明")
        type(R.id.id_card_et, "420102198001011234")
        host.click("保存")
        // This id number is refused, and the next one, which differs only in its last digit, is
        // accepted.
        toast("请输入正确的身份证号")
        host.top.findViewById<EditText>(R.id.id_card_et).apply { requestFocus(); setText("420102198001011231") }
        host.top.findViewById<EditText>(R.id.member_phone_tv).apply { requestFocus(); setText("13900000003") }
        // Gender and age are filled in from the id number. The expected age is the current year
        // minus 1980, one less while the run is in January; a run in year Y after January expects
        // Y − 1980.
        shows("男", (LocalDate.now().year - 1980 - if (LocalDate.now().monthValue <= 1) 1 else 0).toString())
        host.click("保存")
        toast("请选择家庭成员与您的关系")
        host.click(host.top.findViewById<View>(R.id.relation_select_tv))
        // Confirming the relation picker without moving it selects 配偶.
        host.click("确定")
        shows("配偶")
        host.click("保存")
        screen("MedicalFamilyMemberSelectActivity")
        shows("李明", "王小明")
        // Members are picked by clicking their rows in the list.
        host.click(row("李明"))
        host.click(row("王小明"))
        host.click("确定")
        screen("DoctorSignAgreementActivity")
        // Selected names are joined in click order, each followed by two spaces.
        shows("李明  王小明  ")
    }

    @Test
    fun historyCancelRenewalAndResign() {
        // An old contract in state 4 makes the expired entry, next to the live one from the
        // following line.
        signed(4, "2023-01-01 08:00:00")
        val live = signed(1)
        tile("健康签约")
        host.click("签约记录")
        screen("DoctorSignAgreementHistoryActivity")
        shows("签约成功", "签约过期", "取消续约", "重新签约")
        // The cancel and re-sign actions are reached through the button container around each
        // label.
        host.click(up("取消续约", R.id.bottom_btn_layout))
        toast("取消续约成功")
        shows("已取消自动续约，到期后需要重新手动签约")
        // The live contract row returned by signed() now holds renewType 1.
        assertEquals(1, (live["renewType"] as Number).toInt())
        host.click(up("重新签约", R.id.bottom_btn_layout))
        screen("DoctorServiceActivity")
    }

    @Test
    fun consultTextVoiceImageAndRecall() {
        signed()
        tile("健康咨询")
        screen("DoctorConsultActivity")
        // The refresh control turning disabled is taken as the end of the first list load.
        host.waitFor("consult list") { !host.top.findViewById<View>(R.id.refreshLayout).isEnabled }
        // Waits until the message list holds exactly n rows.
        val rows = { n: Int -> host.waitFor("$n rows") { host.top.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount == n } }
        // Each typed message adds one row, and the input field is emptied after sending.
        listOf("最近血压有点高", "需要调整用药吗").forEachIndexed { i, text ->
            type(R.id.text_input_et, text)
            host.click("发送")
            rows(i + 1)
            shows(text)
            assertEquals("", host.top.findViewById<EditText>(R.id.text_input_et).text.toString())
        }
        // The scripted recognizer returns this text when the voice button is used, so it arrives
        // as the third message.
        RecognizerDialog.heard = "早上一百四十"
        host.click(host.top.findViewById<View>(R.id.voice_input_iv))
        rows(3)
        shows("早上一百四十")
        host.click(host.top.findViewById<View>(R.id.image_input_iv))
        // A 64-byte file holding the bytes 0 to 63 serves as the picked photo.
        val photo = File(host.top.cacheDir, "photo.png").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // The picture selector's shared result listener is called directly with that file, as if
        // the user had chosen it.
        PictureSelectionConfig.listener.onResult(listOf(LocalMedia().apply { androidQToPath = photo.path }))
        rows(4)
        // In send order, the two typed texts are stored with type 1, the voice message with 3 and
        // the picture with 5.
        assertEquals(listOf(1, 1, 3, 5), medical.of("10001", "consult").map { (it["type"] as Number).toInt() })
        // A long press on the row opens the menu that holds 撤回.
        row("最近血压有点高").performLongClick()
        host.idle()
        host.click("撤回")
        toast("咨询消息撤回成功")
        host.waitFor("recalled") { "最近血压有点高" !in host.texts() }
        // The recalled message is removed from the store, the remaining rows keep their order, and
        // the picture message has empty text.
        assertEquals(listOf("需要调整用药吗", "早上一百四十", ""), medical.of("10001", "consult").map { it["messageText"] })
    }

    @Test
    fun unsignedUsersAreSentToSigning() {
        // Without a contract, the consult tile shows a prompt instead of the consult screen.
        tile("健康咨询")
        shows("您尚未签约,无法使用咨询功能")
        host.click("去签约")
        screen("DoctorServiceActivity")
        host.click(host.top.findViewById<View>(R.id.back))
        host.click(row("健康预约"))
        // The health-check tile is blocked the same way for unsigned users.
        shows("您尚未签约,无法使用体检服务")
        host.click("返回")
        screen("MainActivity")
    }

    @Test
    fun healthCheckEntry() {
        signed()
        tile("健康预约")
        screen("HealthCheckServiceActivity")
        shows("预约体检", "预约记录")
        host.click("预约体检")
        screen("HealthCheckReserveActivity")
        host.click(host.top.findViewById<View>(R.id.back))
        host.click("预约记录")
        screen("HealthCheckReserveHistoryActivity")
        // the tips dialog's countdown outlives a rotation and ends while the user is away
        host.recreate()
        // 21,000 ms is past the 20-second countdown that the tips dialog shows.
        host.leaveAndReturn(21_000)
        assertTrue("HealthCheckTipsDialog" !in visible())
    }

    /**
     * Opens the date dialog, scrolls its calendar to day, waits for that month's quota and
     * confirms the day.
     */
    private fun pick(day: LocalDate) {
        host.click(host.top.findViewById<View>(R.id.reserve_date_tv))
        shows("选择预约日期")
        // The dialog is found by its fragment tag so its calendar and loaded data can be reached.
        val dialog = (host.top as FragmentActivity).supportFragmentManager.findFragmentByTag("DatePickerForHealthCheckReserveDialog") as DatePickerForHealthCheckReserveDialog
        dialog.requireView().findViewById<CalendarView>(R.id.calendarView).scrollToCalendar(day.year, day.monthValue, day.dayOfMonth)
        // Quota is kept per month under the first day of that month, with %02d padding the month,
        // so any day in July needs a key ending in -07-01.
        host.waitFor("quota") { dialog.gainedData.containsKey("%d-%02d-01".format(day.year, day.monthValue)) }
        host.click("确定")
    }

    @Test
    fun reserveHealthCheck() {
        signed()
        tile("健康预约")
        host.click("预约体检")
        screen("HealthCheckReserveActivity")
        shows("王秀兰", "13800000001")
        host.click("立即预约")
        // Booking without a date is refused with a toast.
        toast("请选择预约日期")
        // Three days ahead, so the date passes the tomorrow-or-later rule checked in the server
        // rules test.
        val day = LocalDate.now().plusDays(3)
        pick(day)
        shows(day.toString())
        host.click("立即预约")
        screen("HealthCheckReserveHistoryActivity")
        shows("王秀兰", "社区卫生服务中心", day.toString(), "已预约")
        assertEquals("预约成功", host.toast)
        val r = medical.of("10001", "reserve").single()
        // The reservation is stored with the user's own id card from the profile.
        assertEquals(host.server.users.need("10001").profile["cardId"], r["rezCardId"])
        // Lets the tips countdown run out before going back.
        host.idle(20_500)
        host.click(host.top.findViewById<View>(R.id.back))
        screen("MainActivity")
    }

    @Test
    fun fullDayCannotBePicked() {
        signed()
        val day = LocalDate.now().plusDays(2)
        // Two active bookings (rezType 0) from another user are enough to fill the day.
        repeat(2) { medical.add("10002", "reserve", mutableMapOf("rezTime" to day.toString(), "rezType" to 0L)) }
        tile("健康预约")
        host.click("预约体检")
        pick(day)
        toast("该天不可选：当天预约已满")
        // A full day keeps the date dialog open.
        assertTrue(host.texts().contains("选择预约日期"))
    }

    @Test
    fun reservationHistoryAndCancel() {
        signed()
        // Seeds two active bookings, five and nine days ahead.
        listOf(5L, 9L).forEach {
            medical.add("10001", "reserve", mutableMapOf("rezName" to "王秀兰", "rezTime" to LocalDate.now().plusDays(it).toString(), "rezType" to 0L,
                "hospital" to "社区卫生服务中心", "userImg" to ""))
        }
        tile("健康预约")
        host.click("预约记录")
        // Opening the history shows the tips dialog with its 20-second countdown.
        shows("体检须知", "20s后自动跳过")
        host.idle(20_500)
        assertTrue("体检须知" !in host.texts())
        shows(LocalDate.now().plusDays(5).toString(), LocalDate.now().plusDays(9).toString())
        // The cancel button belongs to the row for the later booking.
        host.click(row(LocalDate.now().plusDays(9).toString()).findViewById<View>(R.id.bottom_btn_layout))
        shows("是否取消预约!")
        host.click("确定")
        toast("体检预约取消成功")
        shows("已取消", "已预约")
        // Rows come back in the order they were seeded: the first stays 0, and the cancelled one
        // is now 2.
        assertEquals(listOf(0, 2), medical.of("10001", "reserve").map { (it["rezType"] as Number).toInt() })
    }

    @Test
    fun reportAndHistory() {
        // The same start as start(), but the report screen is opened directly instead of through a
        // tile.
        host.loggedIn().launch()
        host.idle(4_500)
        host.open(HealthCheckReportActivity::class.java)
        shows("王秀兰", "2024-05-20", "128/80", "126/78")
        host.click("更多")
        // The more menu is a popup window, so its item is taken from the shadow application's
        // latest popup.
        host.click(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.personal_health_check_history_tv))
        screen("HealthCheckReportHistoryActivity")
        shows("体检编号：202401", "体检编号：202301", "体检时间：2023-05-12")
        host.click(row("体检编号：202301"))
        screen("HealthCheckReportActivity")
        shows("135/85")
        // A report opened from the history shows no more menu.
        assertTrue("更多" !in host.texts())
    }

    @Test
    fun reportNeedsIdCard() {
        // Without an id card in the profile, no report can be matched and the user is sent to fill
        // in personal info.
        host.server.users.need("10001").profile.remove("cardId")
        host.loggedIn().launch()
        host.idle(4_500)
        host.open(HealthCheckReportActivity::class.java)
        shows("您的身份证信息未填写或不正确.无法匹配到相应的体检报告,请完善相关的身份证信息")
        host.click("确定")
        screen("PersonalInfoActivity")
    }

    @Test
    fun personalHealthRecord() {
        start(elder = true)
        host.click(host.top.findViewById<View>(R.id.health_management))
        host.click(row("健康档案"))
        screen("PersonalHealthDocumentActivity")
        shows("王秀兰", "13800000001", host.server.users.need("10001").profile["cardId"].toString(), "A型", "城镇职工基本医疗保险")
        // The history and allergy entries are on the second page of the pager.
        host.top.findViewById<ViewPager>(R.id.vp).currentItem = 1
        // The history text is matched exactly, trailing newline included.
        shows("高血压 2015-03\n", "青霉素")
    }

    @Test
    fun anotherUserSeesOnlyHisOwnReportsAndRecord() {
        // Gives the second user an id card of their own, so the record and report screens have
        // something to match for them.
        host.server.users.need("10002").profile["cardId"] = "320102198705120619"
        host.loggedIn("10002", elder = true).launch()
        host.idle(4_500)
        host.click(host.top.findViewById<View>(R.id.health_management))
        host.click(row("健康档案"))
        shows("李明", "13800000002", "320102198705120619", "13800000001")
        // The first user's data must be absent, and the name must appear only once; host.screen()
        // is the failure message.
        assertTrue(host.screen(), "A型" !in host.texts() && host.texts().count { it == "李明" } == 1)
        host.open(HealthCheckReportActivity::class.java)
        toast("暂无体检报告")
        assertTrue(host.screen(), "王秀兰" !in host.texts())
    }

    /**
     * Walks up from the label to the first ancestor whose subtree holds a complete button and
     * returns that button, which belongs to the quest's own row.
     */
    private fun quest(name: String) = generateSequence(host.view(name)) { it.parent as? View }.mapNotNull { it.findViewById<View>(R.id.complete_btn) }.first()
    /**
     * Simple class names of the fragments currently visible in the top activity.
     */
    private fun visible() = (host.top as FragmentActivity).supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass.simpleName }

    @Test
    fun pointsQuestsAndHistory() {
        val health = host.server.health
        val today = LocalDate.now()
        // Clock-ins yesterday and today give the two-day streak shown later.
        listOf(today.minusDays(1), today).forEach { health.add("10001", "clockin", time = "$it 08:00:00") }
        // Two entries of 5 points each give the total of 10 and the +5 lines in the points
        // history.
        health.add("10001", "points", mutableMapOf("type" to 6L, "score" to 5L), "$today 08:00:00")
        health.add("10001", "points", mutableMapOf("type" to 2L, "score" to 5L), "$today 09:00:00")
        start()
        host.click(host.top.findViewById<View>(R.id.mine))
        host.click(host.top.findViewById<View>(R.id.reward_points_tv))
        screen("RewardPointsQuestActivity")
        shows("10", "已连续打卡2天", "已打卡", "上传健康数据", "邀请好友", "步数8000以上")
        host.click(host.top.findViewById<View>(R.id.clock_in_rules_btn))
        // The rules dialog is opened and then the activity is recreated; after leaving for 6
        // seconds and coming back it is no longer visible.
        host.recreate()
        host.leaveAndReturn(6_000)
        assertTrue("RewardPointsQuestTipsDialog" !in visible())
        host.click("积分记录")
        shows("阅读文章", "登录打卡", "+5")
        host.click(host.top.findViewById<View>(R.id.back))
        host.click("积分规则 >")
        screen("HealthInformationDetailActivity")
        host.click(host.top.findViewById<View>(R.id.back))
        // The invite quest leads to the invite code screen.
        host.click(quest("邀请好友"))
        screen("MyInviteCodeActivity")
        host.click(host.top.findViewById<View>(R.id.back))
        screen("MainActivity")
        host.click(host.top.findViewById<View>(R.id.reward_points_tv))
        shows("步数100~2000")
        // The step quest returns to the main screen with the health management page showing.
        host.click(quest("步数100~2000"))
        screen("MainActivity")
        assertTrue("HealthManagementFragment" in visible())
        host.click(host.top.findViewById<View>(R.id.mine))
        host.click(host.top.findViewById<View>(R.id.reward_points_tv))
        shows("视听学习")
        // The audio-visual quest returns to the main screen, with the medical page on its second
        // tab.
        host.click(quest("视听学习"))
        screen("MainActivity")
        val home = (host.top as FragmentActivity).supportFragmentManager.fragments.first { it is MedicalFragment }
        assertTrue(home.isVisible)
        assertEquals(1, home.requireView().findViewById<ViewPager>(R.id.vp).currentItem)
    }

    @Test
    fun serverRulesForContractsConsultsAndReservations() {
        // A state-0 contract exists, which the first two checks below rely on.
        signed(0)
        // The view models are used directly, so these rules are checked at the server with no form
        // validation in between.
        val vm = MedicalCareViewModel()
        val cons = MedicalCareDoctorConsultViewModel()
        // Clears the live value, runs call, and waits until a value that is neither null nor
        // Loading arrives. It returns the error message of an Error, or "ok" for any other result.
        fun <T> answer(live: MutableLiveData<ResultState<T>>, call: () -> Unit): String {
            live.value = null
            call()
            host.waitFor("answer") { live.value.let { it != null && it !is ResultState.Loading } }
            return (live.value as? ResultState.Error)?.error?.errorMsg ?: "ok"
        }
        // Builds a JSON request body from the pairs using Gson.
        fun json(vararg p: Pair<String, Any>) = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(mapOf(*p)))
        val contract = json("userId" to "10001", "teamId" to 1, "projectId" to "1", "signUserName" to "王秀兰", "signCardId" to "420102195203041224",
            "signPhone" to "13800000001", "signImgUrl" to "http://main.example/files/splash.png")
        // A second application is refused while the state-0 contract exists.
        assertEquals("您已有签约申请,请勿重复签约", answer(vm.mAddSignAgreement) { vm.addSignAgreement(contract, false) })
        answer(vm.mCheckSign) { vm.checkSign("10001", false) }
        // Success(0): the pending contract does not count as signed.
        assertEquals(ResultState.Success(0), vm.mCheckSign.value)
        assertEquals("您尚未签约,无法咨询", answer(cons.mSendConsultMessage) {
            cons.sendConsultMessage(json("userId" to "10001", "teamId" to 1, "type" to 1, "messageList" to listOf(mapOf("messageType" to 0, "messageText" to "在吗"))), false)
        })
        val reserve = { day: LocalDate -> answer(vm.mReserveHealthCheck) { vm.reserveHealthCheck("10001", "420102195203041224", "王秀兰", "13800000001", day.toString(), 1, false) } }
        val day = LocalDate.now().plusDays(4)
        repeat(2) { medical.add("10002", "reserve", mutableMapOf("rezTime" to day.toString(), "rezType" to 0L)) }
        // Two active bookings fill the day for everyone.
        assertEquals("该天预约已满,请选择其他日期", reserve(day))
        // Same-day bookings are refused.
        assertEquals("请选择明天及以后的日期", reserve(LocalDate.now()))
        assertEquals("ok", reserve(day.plusDays(1)))
        // The same user cannot book the same day twice.
        assertEquals("您已预约该天体检", reserve(day.plusDays(1)))
        val id = medical.of("10001", "reserve").single().id.toInt()
        assertEquals("ok", answer(vm.mCancelHealthCheckReserve) { vm.cancelHealthCheckReserve("10001", id, false) })
        // A booking that has already been cancelled cannot be cancelled again.
        assertEquals("该预约无法取消", answer(vm.mCancelHealthCheckReserve) { vm.cancelHealthCheckReserve("10001", id, false) })
    }
}
