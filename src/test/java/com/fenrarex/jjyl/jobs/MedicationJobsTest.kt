/*
 * Robolectric journeys through medication reminders: today's list, adding and editing a reminder,
 * the drug library and its search, and the intake history. Tests seed reminder and intake rows
 * into the server's remind table, reach the list through the elder health tab, and drive dialogs
 * and wheels found among the shown dialogs. Each ends by checking toasts, on-screen text, and the
 * rows the server stored.
 */
package com.fenrarex.jjyl.jobs

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.cncoderx.wheelview.WheelView
import com.fenrarex.jjyl.AppHost
import com.fenrarex.jjyl.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/** Today's medication list, reminders, drug library, drug search, medication history. */
@RunWith(RobolectricTestRunner::class)
class MedicationJobsTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own host and server.
     */
    private val host = AppHost()
    private val remind get() = host.server.table("remind")
    /**
     * Re-read on each use, so it can serve as a condition inside waitFor.
     */
    private val screen get() = host.top.javaClass.simpleName

    @After
    fun stop() = host.stop()

    /** The list row (RecyclerView child) showing [text]. */
    private fun row(text: String) = generateSequence(host.view(text)) { it.parent as? View }.first { it.parent is RecyclerView }

    /**
     * Sets the wheel with this id in the last matching shown dialog to the given index.
     */
    private fun wheel(id: Int, index: Int) = dialogView<WheelView>(id).setCurrentIndex(index)

    /**
     * Looks through every dialog the shadow has recorded as shown and takes the last one that has
     * a view with this id; it throws if no dialog has one.
     */
    private fun <T : View> dialogView(id: Int) = ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<T>(id) }.last()

    /**
     * Seeds one reminder for user 10001 and returns the stored row. Drug entries get ids "1", "2",
     * … and drug ids "90000", "90001", …, each with amount "1.0" of "片". The frequency is stored
     * as text, so the default 0 reads "每隔0天". The creation time is moved back by daysAgo days.
     */
    private fun reminder(time: String, vararg drugs: String, every: Int = 0, daysAgo: Long = 0) =
        remind.add("10001", "medication", mutableMapOf("medicationTime" to time, "medicationFrequency" to "$every",
            "medicationDetailDtoList" to drugs.mapIndexed { i, d ->
                mapOf("id" to "${i + 1}", "drugId" to "9000$i", "drugName" to d, "drugNum" to "1.0",
                    "drugSpecifications" to "片", "drugType" to "其他", "drugUnit" to "")
            }), LocalDateTime.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))

    /** Start → elder health tab → 用药提醒 tile: today's medication list. */
    private fun openList(shows: String = "暂无用药提醒") {
        // The elder start shows a clock-in prompt, which is waited for and dismissed before the
        // health tab is clicked.
        host.loggedIn(elder = true).launch()
        host.idle(4_500)
        host.waitFor("clock-in prompt") { "稍后再说" in host.texts() }
        host.click("稍后再说")
        host.click(host.top.findViewById<RadioButton>(R.id.health_management))
        host.click(row("用药提醒"))
        // The default text is the empty-list message; tests that seed reminders pass one of the
        // seeded times instead.
        host.waitFor("list") { screen == "DrugTakingRecordActivity" && shows in host.texts() }
    }

    /** … → 添加用药提醒 → 选择药品: the drug library on its first tab. */
    private fun openLibrary() {
        openList()
        host.click("添加用药提醒")
        host.click("+ 选择药品")
        host.waitFor("drugs") { "盐酸二甲双胍片(格华止)" in host.texts() }
    }

    @Test
    fun todayList_takeAndDelete() {
        reminder("07:30", "阿司匹林肠溶片")
        reminder("20:00", "硝酸甘油片", "缬沙坦胶囊")
        openList("07:30")
        // A reminder with two drugs shows them on two lines of one text, each as name, amount and
        // unit.
        assertTrue(host.texts().containsAll(listOf("20:00", "硝酸甘油片  1.0  片\n缬沙坦胶囊  1.0  片", "每隔0天")))
        host.click(row("07:30").findViewById<View>(R.id.take_btn))
        host.waitFor("taken") { "已服用" in host.texts() }
        assertEquals("已服药", host.toast)
        // Taking a reminder stores one intake row with state 1.
        assertEquals(listOf(1), remind.of("10001", "intake").map { it["state"] })
        host.click(row("20:00").findViewById<View>(R.id.delete_btn))
        host.waitFor("deleted") { "20:00" !in host.texts() }
        assertEquals("删除成功", host.toast)
        assertEquals(listOf("07:30"), remind.of("10001", "medication").map { it["medicationTime"] })
    }

    @Test
    fun setAndEditReminder() {
        openLibrary()
        host.click(row("盐酸二甲双胍片(格华止)"))
        host.click(row("阿卡波糖片(拜糖平)"))
        host.click("确定")
        host.click("00:00 AM")
        // Wheel indexes 20 and 30 give 20:30, which shows with PM.
        wheel(R.id.wv_hour, 20); wheel(R.id.wv_minute, 30)
        host.click("确定")
        host.click("每隔  0  天")
        // Interval index 2 shows as every 2 days and is stored as "2".
        wheel(R.id.interval_days, 2)
        host.click("确定")
        assertTrue(host.texts().containsAll(listOf("20:30 PM", "每隔  2  天", "盐酸二甲双胍片", "阿卡波糖片")))
        host.click("确认添加")
        host.waitFor("saved") { screen == "DrugTakingRecordActivity" && "20:30" in host.texts() }
        assertEquals("添加成功", host.toast)
        val saved = remind.of("10001", "medication").single()
        assertEquals(listOf("20:30", "2"), listOf(saved["medicationTime"], saved["medicationFrequency"]))
        // edit: tap the row, remove a drug, the no-drug check, put one back through the library
        host.click(row("20:30"))
        assertTrue(screen == "SetMedicationReminderActivity" && "确认修改" in host.texts())
        // Two deletes remove both chosen drugs, so the save below has no drug.
        host.click("删除"); host.click("删除")
        host.click("确认修改")
        assertEquals("请选择药品", host.toast)
        host.click("+ 选择药品")
        host.waitFor("drugs") { "格列美脲片(亚莫利)" in host.texts() }
        host.click(row("格列美脲片(亚莫利)"))
        host.click("确定")
        host.click("确认修改")
        host.waitFor("edited") { screen == "DrugTakingRecordActivity" && "格列美脲片  1.0  2mg*15片" in host.texts() }
        assertEquals("修改成功", host.toast)
        // Editing keeps the reminder's id, so the row is updated instead of a new one being added.
        assertEquals(listOf(saved.id), remind.of("10001", "medication").map { it.id })
    }

    @Test
    fun editShowsSavedTimeAndDrugsPickedBeforeBack() {
        reminder("20:30", "阿司匹林肠溶片")
        openList("20:30")
        host.click(row("20:30"))
        host.click("20:30 PM")
        // The time dialog opens on the saved hour and minute.
        assertEquals(listOf(20, 30), listOf(R.id.wv_hour, R.id.wv_minute).map { dialogView<WheelView>(it).currentIndex })
        host.click("确定")
        host.click("+ 选择药品")
        host.waitFor("drugs") { "格列美脲片(亚莫利)" in host.texts() }
        host.click(row("格列美脲片(亚莫利)"))
        // Going back from the library keeps the drug picked there.
        host.top.onBackPressed()
        host.idle()
        assertTrue(host.screen(), screen == "SetMedicationReminderActivity" && "格列美脲片" in host.texts())
    }

    @Test
    fun drugLibrary_tabsSelectedListCustomDrug() {
        openLibrary()
        // Opening the selected list before picking anything is refused with a toast.
        host.click(host.top.findViewById<View>(R.id.select_drugs_layout))
        assertEquals("你还没有选择药品！", host.toast)
        host.click(row("盐酸二甲双胍片(格华止)"))
        host.click("降压药")
        host.waitFor("tab 2") { "缬沙坦胶囊(代文)" in host.texts() }
        host.click(row("缬沙坦胶囊(代文)"))
        host.click("其他")
        host.waitFor("tab 4") { "添加其他药品" in host.texts() }
        host.click("添加其他药品")
        host.click("确定添加")
        assertEquals("请输入药品名称", host.toast)
        dialogView<EditText>(R.id.drug_name).setText("维生素C片")
        host.click("确定添加")
        assertEquals("请选择用药剂量单位", host.toast)
        host.click(dialogView<View>(R.id.select_norm))
        // The unit wheel is loaded asynchronously, so the test waits for more than one item before
        // choosing index 1.
        host.waitFor("units") { "用药剂量单位" in host.texts() && dialogView<WheelView>(R.id.relation_wheel).itemCount > 1 }
        wheel(R.id.relation_wheel, 1)
        host.click("确定")
        // One press raises the amount to 1.5.
        host.click("＋")
        assertTrue(host.texts().containsAll(listOf("粒", "1.5")))
        host.click("确定添加")
        // Two library drugs plus the custom one give three.
        assertEquals("已选择3种药品", host.top.findViewById<android.widget.TextView>(R.id.selected_drug_number).text.toString())
        host.click(host.top.findViewById<View>(R.id.select_drugs_layout))
        assertTrue(host.texts().containsAll(listOf("盐酸二甲双胍片", "缬沙坦胶囊", "维生素C片", "1.5  粒")))
        host.click("删除")
        // The custom drug is deleted from the selected list before confirming, so only the two
        // library drugs reach the editor.
        host.click("确定")
        assertEquals("SetMedicationReminderActivity", screen)
        assertTrue(host.texts().containsAll(listOf("盐酸二甲双胍片", "缬沙坦胶囊")) && "维生素C片" !in host.texts())
    }

    @Test
    fun searchDrug() {
        openLibrary()
        // Each keyword finds its drug; 拜 matches the brand name in brackets, not the generic name.
        for ((key, name) in listOf("他汀" to "瑞舒伐他汀钙片(可定)", "拜" to "阿司匹林肠溶片(拜阿司匹灵)")) {
            host.click("搜索药品")
            host.top.findViewById<EditText>(R.id.search_et).setText(key)
            host.click("搜索")
            host.waitFor("found $key") { name in host.texts() }
            host.click(row(name))
            host.click("＋")
            host.click("加入用药")
        }
        assertEquals("DrugLibraryActivity", screen)
        assertEquals("已选择2种药品", host.top.findViewById<android.widget.TextView>(R.id.selected_drug_number).text.toString())
        host.click("确定")
        assertTrue(host.texts().containsAll(listOf("瑞舒伐他汀钙片", "1.0  10mg*7片", "阿司匹林肠溶片", "1.0  100mg*30片")))
    }

    @Test
    fun medicationHistory() {
        reminder("07:30", "阿司匹林肠溶片")
        reminder("20:00", "缬沙坦胶囊")
        openList("07:30")
        host.click(row("07:30").findViewById<View>(R.id.take_btn))
        host.waitFor("taken 1") { "已服用" in host.texts() }
        host.click(row("20:00").findViewById<View>(R.id.take_btn))
        host.waitFor("taken 2") { host.texts().count { it == "已服用" } == 2 }
        host.click("添加用药提醒")
        // The history is reached from the add reminder screen.
        host.click("服药记录")
        host.waitFor("history") { screen == "DrugTakingHistoryActivity" && "缬沙坦胶囊 1.0 片" in host.texts() }
        assertTrue("阿司匹林肠溶片 1.0 片" in host.texts())
        // One history line per taken reminder.
        assertEquals(2, host.texts().count { it.endsWith("已服用") })
    }

    @Test
    fun rules_dueDaysTakenStateGoneReminderHistoryPage() {
        // With an interval of 1, a reminder made one day ago is not due today, while one made two
        // days ago is.
        reminder("08:00", "阿司匹林肠溶片", every = 1, daysAgo = 1)
        val due = reminder("09:00", "缬沙坦胶囊", every = 1, daysAgo = 2)
        val taken = reminder("10:00", "硝酸甘油片")
        // Twelve intake rows with state 1 mark the 10:00 reminder as taken.
        repeat(12) { remind.add("10001", "intake", mutableMapOf("reminderId" to taken.id, "state" to 1,
            "medicationDetailDtoList" to taken["medicationDetailDtoList"])) }
        openList("09:00")
        assertTrue("10:00" in host.texts() && "08:00" !in host.texts() && "已服用" in host.texts())
        host.click(row("10:00").findViewById<View>(R.id.take_btn))
        // Pressing take on an already taken reminder stores no new intake row.
        assertEquals(12, remind.of("10001", "intake").size)
        // The reminder is removed behind the list's back, so deleting it from the stale row is
        // refused.
        remind.remove(due.id)
        host.click(row("09:00").findViewById<View>(R.id.delete_btn))
        host.waitFor("refused") { host.toast == "用药提醒不存在" }
        host.click("添加用药提醒")
        host.click("服药记录")
        // The history's first page holds 10 of the 12 intake rows.
        host.waitFor("page 1 of 12") { screen == "DrugTakingHistoryActivity" && host.top.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount == 10 }
    }
}
