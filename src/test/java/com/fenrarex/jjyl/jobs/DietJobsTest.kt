/*
 * Robolectric UI tests of the diet screens in elder and normal mode. Meals are seeded through
 * eaten() as "diet" health records for user 10001, with nutrients scaled from the server's seeded
 * food table. Each test then walks the screens by visible text. Foods are added through the
 * library dialog, either by pick() using ＋/－ or by search() using the ruler's 100 g. Assertions
 * compare the shown totals and labels with the meals that the server stored.
 */
package com.fenrarex.jjyl.jobs

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.fenrarex.jjyl.AppHost
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.adapter.TimeAdapter
import com.fenrarex.jjyl.ui.health.diet.AddDietActivity
import com.fenrarex.jjyl.ui.health.diet.DietRecordActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The diet pages, meals, food library, search, nutrients, records, analysis and recommendations. */
@RunWith(RobolectricTestRunner::class)
class DietJobsTest {
    /**
     * JUnit builds a new instance for each test method, so each test starts with a fresh AppHost
     * and fresh server data.
     */
    private val host = AppHost()

    @After
    fun stop() = host.stop()

    /**
     * This is a getter, so each read returns the current diet records of 10001.
     */
    private val meals get() = host.server.health.of("10001", "diet")
    /**
     * Activities are compared by simple class name, as with "ElderModelFunctionActivity".
     */
    private fun screen() = host.top.javaClass.simpleName

    /**
     * Each text must equal some visible text exactly, not merely appear inside one.
     */
    private fun shows(vararg texts: String) =
        host.waitFor(texts.joinToString()) { texts.all { t -> host.texts().any { it == t } } }

    /** The list row (RecyclerView child) showing [text]. */
    private fun row(text: String): View {
        var v = host.view(text)
        // This climbs until the parent is the RecyclerView. If there is none, the cast fails at
        // the view root.
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /**
     * The count comes from the adapter's data, so it includes rows not laid out on screen.
     */
    private fun rows(id: Int) = (host.top.findViewById<RecyclerView>(id).adapter as BaseQuickAdapter<*, *>).data.size
    /**
     * This is the last popup window recorded by Robolectric, or null if none has been shown.
     */
    private val popUp get() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    /** A meal of today for user 10001, as the app stores it: weights in grams, nutrients for that weight. */
    private fun eaten(time: Int, name: String, grams: Int) {
        // first() throws if the seed has no food of that name.
        val f = host.server.seed["diet"].asJsonObject["foods"].asJsonArray.map { it.asJsonObject }.first { it["name"].asString == name }
        // Each value is the per-100 g figure times grams / 100. For example, 米饭 at 116 kcal and
        // 200 g gives "232.0".
        fun of(k: String) = "${f[k].asDouble * grams / 100}"
        // The seed's "carbohydrate" is stored under the key "carbohydrates", as the app stores it.
        host.server.health.add("10001", "diet", mutableMapOf("time" to time, "foods" to listOf(mapOf("foodId" to f["id"].asInt,
            "foodName" to name, "foodImage" to "", "foodWeight" to "$grams", "calories" to of("calories"),
            "carbohydrates" to of("carbohydrate"), "fat" to of("fat"), "protein" to of("protein")))))
    }

    /** Elder mode, health tab, 健康饮食. */
    private fun elderDietPage() {
        host.loggedIn(elder = true).launch()
        host.idle(4_500)
        host.click(host.top.findViewById<View>(R.id.health_management))
        host.click(row("健康饮食"))
        // These three tiles mark the elder diet page as loaded.
        shows("饮食记录", "分析饮食", "添加饮食")
    }

    /** In the food library: tap a food, press ＋ [plus] times, add it. */
    private fun pick(name: String, plus: Int = 1) {
        shows(name)
        host.click(row(name))
        // The weight starts at 0 g and each ＋ adds 1 g. So plus = 2 on 米饭 later shows "2克  2.32千卡"
        // (116 × 2 / 100).
        repeat(plus) { host.click("＋") }
        host.click("确定添加")
    }

    /** In the food library: search [query] and add [name] with the ruler's 100 g. */
    private fun search(query: String, name: String) {
        host.click("搜索食物")
        host.top.findViewById<EditText>(R.id.search_et).setText(query)
        host.click("搜索")
        shows(name, "每100克")
        host.click(row(name))
        // The ruler's default is 100 g, so 鸡蛋 is added at 100 g (144 kcal).
        host.click("确定添加")
    }

    @Test
    fun elderDietPageShowsTodaysIntake() {
        eaten(1, "馒头", 100)
        eaten(2, "米饭", 200)
        elderDietPage()
        // 馒头 100 g (223) plus 米饭 200 g (232) gives 455. The target is 1800, leaving 1345, and the
        // day is 未达标.
        shows("今日已摄入(千卡)", "455", "1800", "1345", "未达标")
    }

    @Test
    fun addMeal() {
        elderDietPage()
        host.click(row("添加饮食"))
        host.click("确定添加")
        // Saving with no food picked is refused with a toast.
        assertEquals("请选择食品", host.toast)
        host.click("选择食物")
        pick("米饭", plus = 2)
        shows("已选择1种食物")
        search("鸡蛋", "鸡蛋")
        shows("已选择2种食物")
        host.click("确定")
        assertEquals("AddDietActivity", screen())
        shows("米饭", "2克  2.32千卡", "鸡蛋", "100克  144.00千卡")
        host.click("午餐")
        host.click("确定添加")
        shows("今日饮食记录", "午餐", "米饭", "鸡蛋")
        assertEquals("保存成功", host.toast)
        // 午餐 is stored as time 2.
        assertEquals(listOf(2), meals.map { it["time"] })
        assertEquals(listOf("米饭" to "2", "鸡蛋" to "100"), (meals[0]["foods"] as List<*>).map { it as Map<*, *>; it["foodName"] to it["foodWeight"] })
        host.top.onBackPressed()
        host.idle()
        assertEquals("ElderModelFunctionActivity", screen())
        // Back on the elder page, 2.32 + 144 shows as 146 kcal eaten.
        shows("146", "未达标")
    }

    @Test
    fun foodLibrary() {
        elderDietPage()
        host.click(row("添加饮食"))
        host.click("选择食物")
        shows("谷薯类", "蔬菜类", "水果类", "肉蛋类", "奶豆类", "米饭", "每100克", "116千卡")
        // The first page holds 20 foods. Scrolling to its end loads one more, and scrolling again
        // leaves 21.
        assertEquals(20, rows(R.id.diet_category_info_rv))
        host.top.findViewById<RecyclerView>(R.id.diet_category_info_rv).scrollToPosition(20)
        host.waitFor("page 2") { rows(R.id.diet_category_info_rv) == 21 }
        host.top.findViewById<RecyclerView>(R.id.diet_category_info_rv).scrollToPosition(21)
        host.idle(1_000)
        assertEquals(21, rows(R.id.diet_category_info_rv))
        host.click(row("蔬菜类"))
        shows("菠菜", "28千卡")
        // The 蔬菜类 category holds 4 foods.
        assertEquals(4, rows(R.id.diet_category_info_rv))
        host.click(row("西兰花"))
        repeat(3) { host.click("＋") }
        host.click("－")
        val dialog = host.view("确定添加").rootView
        fun grams() = dialog.findViewById<android.widget.TextView>(R.id.current_value).text.toString()
        // Three ＋ then one － leave 2 g.
        assertEquals("2", grams()) // the grams follow ＋/－
        val ruler = dialog.findViewById<ViewGroup>(R.id.rl)
        ruler.getChildAt(0).scrollTo((12 * 8 * ruler.resources.displayMetrics.density).toInt(), 0) // a slide to 12 g (8 dp a gram)
        host.idle()
        assertEquals("12", grams())
        host.click("确定添加")
        pick("番茄", plus = 5)
        shows("已选择2种食物")
        host.click(host.top.findViewById<View>(R.id.select_diet_layout))
        // 12 g of 西兰花 is 4.32 kcal, and 5 g of 番茄 is 1.00 kcal.
        shows("西兰花", "12克  4.32千卡", "番茄", "5克  1.00千卡")
        host.top.onBackPressed()
        host.idle()
        host.click("确定")
        shows("添加饮食", "西兰花", "番茄")
    }

    @Test
    fun foodNutrients() {
        elderDietPage()
        host.click(row("添加饮食"))
        host.click("选择食物")
        shows("米饭")
        host.click(row("肉蛋类"))
        shows("鸡蛋")
        host.click(row("鸡蛋"))
        host.click("营养详情 >")
        assertEquals("FoodNutrientActivity", screen())
        shows("鸡蛋", "钙", "56毫克", "胆固醇", "585毫克", "碘", "27.2毫克")
        // The nutrient list for 鸡蛋 has 18 rows.
        assertEquals(18, rows(R.id.rv))
    }

    @Test
    fun dietRecordNormal() {
        host.loggedIn().launch()
        host.idle(4_500)
        host.open(AddDietActivity::class.java) // in normal mode nothing starts it
        host.click("选择食物")
        pick("馒头", plus = 2)
        pick("小米粥", plus = 3)
        host.click("确定")
        host.click("确定添加")
        host.waitFor("record") { screen() == "DietRecordActivity" }
        // 馒头 2 g is 4.46 kcal and 1800 − 1794.16 = 5.84, so 小米粥 3 g is 1.38 kcal. With no meal
        // chosen, the entry is stored as 早餐 (time 1).
        shows("建议摄入量1800.00千卡", "还可摄入量1794.16千卡", "早餐", "馒头", "2克", "小米粥", "3克")
        val strip = host.top.findViewById<RecyclerView>(R.id.time_rv)
        val day = strip.getChildAt(0)
        val pos = strip.getChildAdapterPosition(day)
        host.click(day)
        // Tapping a day in the date strip makes it the adapter's clickPos.
        assertEquals(pos, (strip.adapter as TimeAdapter).clickPos)
        host.click("饮食分析")
        shows("推荐:247.5", "推荐:540.0", "推荐:720.0", "小于")
        host.click(row("馒头").findViewById<View>(R.id.item_pop))
        assertTrue(popUp == null) // 添加 opens it with showEdit=false
        host.top.onBackPressed()
        host.idle()
        // After going back, the record layout is hidden again.
        assertFalse(host.top.findViewById<View>(R.id.diet_record_layout).isShown)
        assertEquals(listOf(1), meals.map { it["time"] })
    }

    @Test
    fun dietRecordElder() {
        eaten(1, "馒头", 100)
        elderDietPage()
        host.click(row("饮食记录"))
        // 100 g of 馒头 is listed at 223.00 kcal, the seed's per-100 g figure.
        shows("今日饮食记录", "早餐", "馒头", "100克", "223.00千卡")
        host.click(row("馒头").findViewById<View>(R.id.item_pop))
        // In the elder record, the row's pop button opens the add screen instead of a popup.
        assertEquals("AddDietActivity", screen())
        host.click("选择食物")
        shows("米饭")
        host.click(row("蔬菜类"))
        pick("菠菜", plus = 2)
        pick("黄瓜", plus = 2)
        host.click("确定")
        host.click("晚餐")
        host.click("确定添加")
        shows("早餐", "馒头", "晚餐", "菠菜", "黄瓜")
        // The 晚餐 meal is stored as time 3 next to the seeded 早餐, and the page then shows 224.
        assertEquals(listOf(1, 3), meals.map { it["time"] })
        host.top.onBackPressed()
        host.idle()
        assertEquals("ElderModelFunctionActivity", screen())
        shows("224")
    }

    @Test
    fun dietAnalysisElder() {
        eaten(1, "馒头", 100)
        eaten(3, "油条", 300)
        elderDietPage()
        host.click(row("分析饮食"))
        // 油条 300 g gives 1158.0 kcal, which is 386 per 100 g.
        shows("今日饮食分析", "推荐:247.5", "200.0", "推荐:50.0", "53.9", "推荐:540.0", "223.0", "1158.0")
        val states = listOf(R.id.car_state, R.id.fat_state, R.id.protein_state, R.id.mornK_state, R.id.lunch_state, R.id.night_state)
        // The six states are read in the order carbohydrate, fat, protein, breakfast, lunch and
        // dinner.
        assertEquals(listOf("小于", "正常", "小于", "小于", "小于", "大于"), states.map { host.top.findViewById<android.widget.TextView>(it).text.toString() })
    }

    @Test
    fun recommendedDiet() {
        host.loggedIn().launch()
        host.idle(4_500)
        host.click(host.top.findViewById<View>(R.id.health_management))
        shows("推荐饮食", "早餐", "馒头", "小米粥", "全麦面包")
        host.click("午餐")
        shows("米饭", "西兰花", "番茄", "建议摄入150克  慎食人群：糖尿病患者")
        host.click("换一换")
        shows("鸡胸肉", "鲈鱼", "豆腐")
        // The 换一换 press is stored in the user's settings as dietTurn2 = 1.
        assertEquals(1, host.server.users.need("10001").settings["dietTurn2"])
    }

    @Test
    fun searchFood() {
        elderDietPage()
        host.click(row("添加饮食"))
        host.click("选择食物")
        // The query "鸡" matches, and 鸡蛋 is added at 100 g.
        search("鸡", "鸡蛋")
        shows("已选择1种食物")
        host.click("搜索食物")
        host.top.findViewById<EditText>(R.id.search_et).setText("豆")
        host.click("搜索")
        shows("豆腐", "豆浆")
        host.click(row("豆浆"))
        host.click("营养详情 >")
        shows("豆浆", "钙", "10毫克")
        host.top.onBackPressed()
        host.idle()
        host.click("确定添加")
        shows("已选择2种食物")
        host.click("确定")
        // 豆浆 at 100 g is 16 kcal.
        shows("鸡蛋", "豆浆", "100克  16.00千卡")
    }

    /** The picked list: the same food twice is one entry of both weights; removal; a meal saved again replaces it. */
    @Test
    fun pickedFoodsRules() {
        eaten(2, "米饭", 200)
        elderDietPage()
        host.click(row("添加饮食"))
        host.click("选择食物")
        pick("米饭", plus = 2)
        pick("米饭", plus = 3)
        pick("馒头", plus = 1)
        shows("已选择2种食物")
        host.click("确定")
        // The two picks of 米饭 (2 g and 3 g) merge into one 5 g entry: 116 × 5 / 100 = 5.80 kcal.
        shows("米饭", "5克  5.80千卡", "馒头")
        host.click(row("馒头").findViewById<View>(R.id.delete_tv))
        assertFalse(host.texts().contains("馒头"))
        host.click("午餐")
        host.click("确定添加")
        shows("今日饮食记录", "5克")
        // Saving 午餐 again replaces the seeded 200 g lunch, so only the 5 g 米饭 remains.
        assertEquals(listOf("米饭" to "5"), meals.flatMap { it["foods"] as List<*> }.map { it as Map<*, *>; it["foodName"] to it["foodWeight"] })
    }

    /** The day's goal reached, a search that matches nothing, the record's item pop-up. */
    @Test
    fun limitsAndPopUp() {
        eaten(3, "油条", 500)
        elderDietPage()
        // 油条 500 g is 1930 kcal, above the 1800 target, so 0 remains and the day is 已达标.
        shows("1930", "0", "已达标")
        host.click(row("添加饮食"))
        host.click("选择食物")
        shows("米饭")
        host.click("搜索食物")
        host.top.findViewById<EditText>(R.id.search_et).setText("豆")
        host.click("搜索")
        // "豆" matches 3 foods and "牛排" matches none.
        host.waitFor("土豆, 豆腐, 豆浆") { rows(R.id.search_rv) == 3 }
        host.top.findViewById<EditText>(R.id.search_et).setText("牛排")
        host.click("搜索")
        host.waitFor("empty result") { rows(R.id.search_rv) == 0 }
        host.open(DietRecordActivity::class.java) // as a caller without showEdit would open it
        shows("晚餐", "油条")
        host.click(row("油条").findViewById<View>(R.id.item_pop))
        assertTrue(popUp!!.isShowing)
        // The popup's content is a single TextView holding the food name.
        assertEquals("油条", (popUp!!.contentView as android.widget.TextView).text)
    }
}
