package com.fenrarex.jjyl.jobs

import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenrarex.jjyl.AppHost
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.service.StepService
import com.fenrarex.jjyl.ui.health.StepRankActivity
import com.fenrarex.jjyl.ui.health.StepRankFragment
import com.fenrarex.jjyl.ui.health.clockin.ClockInShareActivity
import com.fenrarex.jjyl.ui.health.clockin.HealthCheckInActivity
import com.haibin.calendarview.CalendarView
import com.torsavik.comment.ext.util.getSpValue
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.time.DayOfWeek
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** Clock-in, the daily report and its share; steps, the step ranking, automatic step and sleep upload. */
@RunWith(RobolectricTestRunner::class)
class ClockInStepJobsTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own host and a freshly
     * started server.
     */
    private val host = AppHost()
    private val health = host.server.health
    private val today = LocalDate.now()
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() = host.stop()

    /**
     * Callers that seeded a clock-in for today pass prompt = false and so do not wait for the
     * prompt's 稍后再说 button.
     */
    private fun start(elder: Boolean, prompt: Boolean = true) {
        host.loggedIn(elder = elder).launch()
        host.idle(4_500)
        if (prompt) host.waitFor("clock-in prompt") { "稍后再说" in host.texts() }
    }

    private fun tab(id: Int) = host.click(host.top.findViewById<RadioButton>(id))

    private fun calendar(prompt: Boolean) {
        start(elder = true, prompt = prompt)
        if (prompt) host.click("稍后再说")
        tab(R.id.mine)
        host.click("每日打卡")
    }

    private fun tapDay(day: LocalDate) {
        val month = host.top.findViewById<CalendarView>(R.id.calendarView).getChildAt(1)
        // Cells run Sunday first, seven to a row. For a month starting on Wednesday (value 3), day
        // 10 is cell 3 + 10 - 1 = 12, so column 5 and row 1. The tap goes to that cell's centre,
        // with the month view split into six rows.
        val cell = day.withDayOfMonth(1).dayOfWeek.value % 7 + day.dayOfMonth - 1
        val x = (cell % 7 + 0.5f) * month.width / 7
        val y = (cell / 7 + 0.5f) * month.height / 6
        // A down and an up at the same point make a tap.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { month.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x, y, 0)) }
        host.idle()
    }

    /**
     * Mileage and calories are derived per step: 5000 steps give 3.00 and 186.50, which
     * elderStepPage expects on screen.
     */
    private fun steps(userId: String, day: LocalDate, count: Int) =
        health.add(userId, "movement", mutableMapOf("dayTime" to "$day", "stepCount" to "$count", "mileage" to "%.2f".format(count * 0.0006),
            "burnCalories" to "%.2f".format(count * 0.0373)), "$day 08:00:00")

    private fun stepPage() {
        start(elder = true)
        host.click("稍后再说")
        tab(R.id.health_management)
        host.click("今日步数")
    }

    private fun points() = health.of("10001", "points").map { it["type"] }

    @Test
    fun clockInPromptAtLaunch() {
        start(elder = false)
        host.waitFor("count") { "您今天还没有打卡哦，已累计打卡0次" in host.texts() }
        host.click("立即打卡")
        host.waitFor("clocked in") { host.toast == "打卡成功" }
        assertFalse(host.screen(), "立即打卡" in host.texts())
        assertEquals(listOf("$today"), health.of("10001", "clockin").map { it.date })
        // One clock-in earns exactly one points record, of type 6.
        assertEquals(listOf(6), points())
    }

    @Test
    fun dailyClockInCalendar() {
        // Yesterday's clock-in is why the count after today's clock-in reads 2 days.
        health.add("10001", "clockin", time = "${today.minusDays(1)} 08:00:00")
        calendar(prompt = true)
        val page = host.top as HealthCheckInActivity
        // Cleared so that the toast checked next can only come from this tap.
        ShadowToast.reset()
        tapDay(today)
        assertEquals("当天没有签到", host.toast)
        host.click("立即打卡")
        host.waitFor("clocked in") { "已打卡" in host.texts() }
        assertEquals("打卡成功", host.toast)
        assertFalse(host.view("已打卡").isEnabled)
        assertEquals(2, health.of("10001", "clockin").size)
        assertEquals(listOf(6), points())
        // mClickInTime holds days as yyyyMMdd. Today must be marked there before the second tap,
        // which then opens the share page instead of the no-clock-in toast.
        host.waitFor("today marked") { today.format(DateTimeFormatter.BASIC_ISO_DATE) in page.mClickInTime }
        tapDay(today)
        assertTrue(host.top is ClockInShareActivity)
        host.waitFor("report of a day with no readings") { "您已坚持打卡2天" in host.texts() }
    }

    @Test
    fun dailyReportAndShare() {
        health.add("10001", "clockin", time = "${today.minusDays(1)} 08:00:00")
        health.add("10001", "clockin")
        health.add("10001", "bodyWeight", mutableMapOf("weight" to "63.5"), "${today.minusDays(3)} 08:00:00")
        health.add("10001", "bodyWeight", mutableMapOf("weight" to "62.5"))
        health.add("10001", "bloodPressure", mutableMapOf("systolic" to "150", "diastolic" to "85"))
        // With a height of 160, 62.5 kg gives 62.5 / 1.6² ≈ 24.41, shown as BMI 24.4. The target
        // of 60 and the reading from three days before appear in the same line.
        host.server.users.need("10001").settings["weightBaseline"] = mapOf("height" to "160", "targetWeight" to "60")
        calendar(prompt = false)
        val page = host.top as HealthCheckInActivity
        host.waitFor("today marked") { today.format(DateTimeFormatter.BASIC_ISO_DATE) in page.mClickInTime }
        tapDay(today)
        host.waitFor("report") { "您已坚持打卡2天" in host.texts() }
        val cards = host.top.findViewById<RecyclerView>(R.id.rv)
        assertEquals(3, cards.adapter!!.itemCount) // header, weight, blood pressure: no blood sugar that day, no card
        var texts = host.texts().joinToString("|")
        assertTrue(texts, "62.5kg|BMI 24.4|目标体重 60kg  上次63.5kg" in texts)
        // Only rows that are laid out are visible views, so the list is scrolled to bring the
        // blood-pressure card on screen before its texts are read.
        cards.scrollToPosition(2)
        host.idle()
        texts = host.texts().joinToString("|")
        assertTrue(texts, "150mmHg" in texts && "收缩压:偏高" in texts)
        cards.scrollToPosition(0)
        host.idle()
        host.click(host.top.findViewById(R.id.clock_in_share))
        host.click("朋友圈") // WeChat is not installed here: the SDK's sendReq returns false
        assertFalse("分享到" in host.texts())
        val saved = ByteArrayOutputStream() // the gallery: the first picture saved is read back
        val picture = Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1")
        // Writes and reads on the same picture URI share one buffer, so the picture that the QQ
        // share saves can be checked below.
        shadowOf(app.contentResolver).run { registerOutputStream(picture, saved); registerInputStreamSupplier(picture) { saved.toByteArray().inputStream() } }
        host.click(host.top.findViewById(R.id.clock_in_share))
        host.click("QQ")
        host.waitFor("QQ answer") { host.toast == "未安装QQ" }
        // The picture is saved even though QQ is not installed.
        assertTrue(saved.size() > 0)
    }

    @Test
    fun dailyReportWithoutEarlierReading() {
        health.add("10001", "clockin")
        health.add("10001", "bodyWeight", mutableMapOf("weight" to "62.5"))
        calendar(prompt = false)
        val page = host.top as HealthCheckInActivity
        host.waitFor("today marked") { today.format(DateTimeFormatter.BASIC_ISO_DATE) in page.mClickInTime }
        tapDay(today)
        host.waitFor("report") { "您已坚持打卡1天" in host.texts() }
        // With no earlier reading and no baseline, the target shows -- and the last weight is
        // empty.
        assertTrue(host.screen(), "目标体重 --kg  上次kg" in host.texts())
    }

    @Test
    fun elderStepPage() {
        steps("10001", today, 5000)
        steps("10002", today, 8000)
        stepPage()
        host.waitFor("steps") { "5000" in host.texts() }
        val texts = host.texts()
        // 5000 steps give 3.00 and 186.50, and user 10002's 8000 steps put this user 2nd.
        assertTrue(texts.toString(), listOf("3.00", "186.50", "0.8H", "2名", "步数统计", "步数排名", "今日活跃").all { it in texts })
    }

    @Test
    fun stepRankByDayAndWeek() {
        // Monday's 4000 and today's 5000 sum to the 9000 that ranks this user first for the week,
        // above the other user's 8000.
        steps("10001", today.with(DayOfWeek.MONDAY), 4000)
        steps("10001", today, 5000)
        steps("10002", today, 8000)
        stepPage()
        host.waitFor("steps") { "5000" in host.texts() }
        host.click("步数排名")
        assertTrue(host.top is StepRankActivity)
        host.waitFor("today's rank") { "李明" in host.texts() }
        assertTrue(host.texts().joinToString("|").contains("李明|第1名|8000步|王秀兰|第2名|5000步"))
        assertTrue("第2名" in host.texts())
        host.click("周")
        host.waitFor("week's rank") { "当周步数排名" in host.texts() && "9000步" in host.texts() }
        assertTrue(host.texts().joinToString("|").contains("王秀兰|第1名|9000步|李明|第2名|8000步"))
        host.click("<")
        // The week before has no records at all.
        host.waitFor("last week") { "暂无排名数据" in host.texts() }
        val week = (host.top as StepRankActivity).supportFragmentManager.fragments.filterIsInstance<StepRankFragment>().single { it.type == 1 }
        // With no ranking data, the week fragment shows 0 for the user's own rank.
        assertEquals("0", week.requireView().findViewById<TextView>(R.id.my_rank_num_tv).text.toString())
    }

    private val sensorManager get() = app.getSystemService(SensorManager::class.java)

    /**
     * The sensor is added before the service is created, so it exists when the service starts. The
     * returned function sends the counter's cumulative total and then idles.
     */
    private fun stepService(): (Int) -> Unit {
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)
        shadowOf(sensorManager).addSensor(sensor)
        host.service(StepService::class.java)
        return { total ->
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(total.toFloat())).build())
            host.idle()
        }
    }

    private fun currentStep() = getSpValue("NotSaveSpKey", "curr_step", 0)

    /** Moves the app's clock on to the next [hour] o'clock. */
    private fun clockTo(hour: Int) {
        val now = LocalDateTime.ofInstant(Instant.ofEpochMilli(SystemClock.uptimeMillis()), ZoneId.systemDefault()) // the app's wall time
        // At 14:30 asking for 23 gives 23:00 today; at exactly 23:00 isAfter is false, so it gives
        // 23:00 the next day.
        val at = now.toLocalDate().atTime(hour, 0).let { if (it.isAfter(now)) it else it.plusDays(1) }
        SystemClock.setCurrentTimeMillis(at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli())
    }

    private fun screen(on: Boolean, afterHours: Long = 0) {
        // Main-looper time passes first, so the following broadcast arrives the given number of
        // hours after the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(afterHours))
        app.sendBroadcast(Intent(if (on) Intent.ACTION_SCREEN_ON else Intent.ACTION_SCREEN_OFF))
        host.idle()
    }

    @Test
    @Config(instrumentedPackages = ["com.fenrarex.jjyl.receiver"]) // the receiver reads the test's clock
    fun automaticStepAndSleepUpload() {
        start(elder = false)
        val walk = stepService()
        walk(1000) // the counter's total since boot: today starts here
        walk(1600)
        // From the base of 1000, a total of 1600 is 600 steps, which passes 500 and is uploaded.
        host.waitFor("600 steps stored") { health.of("10001", "movement").singleOrNull()?.get("stepCount") == "600" }
        assertEquals(600, currentStep()) // the day's total outlives the upload
        walk(2100)
        host.waitFor("1100 steps stored") { health.of("10001", "movement").singleOrNull()?.get("stepCount") == "1100" }
        walk(2200) // 1200: under the next 500, no upload
        walk(300) // the phone restarted: its counter begins again, the day goes on from 1200
        // 400 more after the restart's 300 brings the day to 1600, past 1500, and it is uploaded
        // into the same day's single record.
        walk(700)
        host.waitFor("1600 steps stored") { health.of("10001", "movement").singleOrNull()?.get("stepCount") == "1600" }
        assertEquals("$today", health.of("10001", "movement").single()["dayTime"])
        clockTo(23)
        screen(on = false)
        // Off at 23:00 and on 8 hours later gives the 23:00 to 07:00 night of 8.0 hours checked
        // below; until it is uploaded it is kept in the sleep preference.
        screen(on = true, afterHours = 8)
        val night = getSpValue("NotSaveSpKey", "sleep", "")
        assertTrue(night, night.contains('|'))
        // Returning to the app uploads the stored night and then empties the preference.
        host.leaveAndReturn()
        host.waitFor("sleep stored") { health.of("10001", "sleeping").isNotEmpty() && getSpValue("NotSaveSpKey", "sleep", "") == "" }
        val sleep = health.of("10001", "sleeping").single()
        assertEquals("23:00", sleep["beginTime"].toString().substring(11, 16))
        assertEquals("07:00", sleep["endTime"].toString().substring(11, 16))
        assertEquals("8.0", sleep["sleepingTime"])
        // A second return must not upload the same night again.
        host.leaveAndReturn()
        host.idle(1_000)
        assertEquals(1, health.of("10001", "sleeping").size)
    }

    @Test
    fun stepsKeptUntilTheServerTakesThem() {
        start(elder = false)
        val walk = stepService()
        walk(1000)
        // The server now refuses this user, so the 600 steps stay in the preference until the
        // return below uploads them.
        host.server.users.need("10001").deleted = true
        walk(1600)
        host.waitFor("refused") { host.toast == "用户不存在" }
        assertEquals(600, currentStep())
        host.server.users.all.getValue("10001").deleted = false
        host.leaveAndReturn()
        host.waitFor("stored on return") { health.of("10001", "movement").singleOrNull()?.get("stepCount") == "600" }
    }

    @Test
    @Config(instrumentedPackages = ["com.fenrarex.jjyl.receiver"]) // the receiver reads the test's clock
    fun sleepIsANightOfThreeToSixteenHours() {
        start(elder = false)
        clockTo(14)
        screen(on = false)
        screen(on = true, afterHours = 8) // an afternoon away from the phone
        clockTo(23)
        screen(on = false)
        screen(on = true, afterHours = 2) // a short night
        // Neither span is stored, since the waits below only stand for these two spans.
        assertEquals("", getSpValue("NotSaveSpKey", "sleep", ""))
    }

    @Test
    fun oneClockInADay() {
        start(elder = false)
        health.add("10001", "clockin") // meanwhile, clocked in on another phone
        host.click("立即打卡")
        host.waitFor("refused") { host.toast == "今日已打卡" }
        assertTrue("立即打卡" in host.texts())
        // A refused clock-in earns no points.
        assertEquals(emptyList<Any>(), points())
    }
}
