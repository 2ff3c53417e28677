/*
 * Robolectric tests for the home-service flow, reached through the home tab's 养老服务 tile. Each test
 * seeds a home and its link to the user, and sometimes orders, in host.server's tables. It then
 * taps through lists, dialogs and detail screens by visible text. Orders are placed either through
 * the UI or by posting JSON straight to the addOrder URL. Assertions read both the screen and the
 * rows of the "orders" table, whose kinds are order, workOrder and rate.
 */
package com.fenrarex.jjyl.jobs

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.cncoderx.wheelview.WheelView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import androidx.recyclerview.widget.RecyclerView
import com.fenrarex.jjyl.AppHost
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.entity.homeservice.HomeServiceEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServicePackageListEntity
import com.fenrarex.jjyl.ui.homeservice.HomeServiceComboListActivity
import com.fenrarex.jjyl.weight.SwitchButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Home service, from the home tab's 养老服务 tile, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeServiceJobsTest {
    private val host = AppHost()
    /**
     * This getter returns the table's live list, so each read sees rows added or changed by the
     * app.
     */
    private val orders get() = host.server.table("orders").all

    @After
    fun stop() = host.stop()

    /**
     * This creates a home with a full address and links the user to it (status 1, roleType 0). It
     * returns the home's generated id, which later serves as homeId.
     */
    private fun home(userId: String = "10001"): Long {
        val h = host.server.social.add(userId, "home", mutableMapOf("name" to "王秀兰的家", "province" to "浙江省", "city" to "杭州市",
            "area" to "西湖区", "detaAddress" to "文三路100号", "roomNo" to "2-301", "lat" to "30.2800", "lon" to "120.1300"))
        host.server.social.add(userId, "homeUser", mutableMapOf("homeId" to h.id, "status" to 1, "roleType" to 0))
        return h.id
    }

    /** An order placed through the stand-in's own addOrder (as the order's submit sends it); returns its orderId. */
    private fun place(homeId: Long, comboId: Int, payment: String): String {
        // The order request is posted straight to the addOrder URL, and the "data" string of the
        // JSON reply is taken as the orderId. The regex accepts word characters only, and !!
        // throws if the reply has no such field.
        val c = URL("http://homeservice.example/pension-backend/hks/order/addOrder").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json;charset=UTF-8")
        c.outputStream.use { it.write("""{"userId":"10001","homeId":$homeId,"serviceCombosId":$comboId,"serviceCombosType":1,"serviceType":0,
            "orderType":0,"orderMessage":"","payment":"$payment","quantity":1,"apptTime":"2027-01-05"}""".toByteArray()) }
        return Regex(""""data":"(\w+)"""").find(c.inputStream.reader().readText())!!.groupValues[1]
    }

    /**
     * This looks up a dialog by tag. The cast throws if no fragment with that tag is showing.
     */
    private fun dialog(tag: String) = (host.top as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) as DialogFragment
    private fun wheel() = dialog("HomeServiceSelectCancelReasonDialog").dialog!!.findViewById<WheelView>(R.id.relation_wheel)

    /**
     * Unlike a membership test on host.texts(), this matches any text that contains the given
     * string.
     */
    private fun shows(text: String) = host.waitFor(text) { host.texts().any { it.contains(text) } }
    /** Taps the list row (BRVAH item view) that shows [text]. */
    private fun row(text: String) {
        // This climbs to the row view directly under the RecyclerView, so the tap lands on the
        // row's own click listener.
        var v = host.view(text)
        while (v.parent !is RecyclerView) v = v.parent as View
        host.click(v)
    }

    private fun tv(id: Int) = host.top.findViewById<TextView>(id).text.toString()

    private fun start() {
        host.loggedIn().launch()
        host.idle(4_500)
        // The tile is a list row on the home tab, so it is tapped with row() rather than by text
        // alone.
        row("养老服务")
        assertEquals("HomeServiceActivity", host.top.javaClass.simpleName)
    }

    /** Hub → organisation → its packages → package → fill in → submit → order details. */
    @Test
    fun hubToOrderPlaced() {
        home()
        start()
        shows("午餐送餐上门")
        // The location line on the hub comes from the seeded home's detaAddress.
        assertEquals("文三路100号", tv(R.id.location_info_tv))
        assertTrue(host.texts().containsAll(listOf("助餐", "助洁", "上门助浴")))
        row("午餐送餐上门")
        shows("月服务 0")
        assertEquals("康乐居家养老服务中心", tv(R.id.organ_name_tv))
        shows("居家保洁季卡")
        row("午餐送餐上门")
        shows("立即预约")
        shows("饭菜热乎，送餐准时")
        host.click("立即预约")
        shows("浙江省杭州市西湖区文三路100号2-301")
        host.click("下一步")
        // 下一步 is tapped before a settlement type is chosen, to check that it is refused.
        assertEquals("请选择结算方式", host.toast)
        host.click(host.top.findViewById(R.id.settlement_type_tv))
        host.click("确定")
        assertEquals("自费", tv(R.id.settlement_type_tv))
        // The plus button raises the quantity from 1 to 2, which is later read back from the
        // stored order.
        host.click(host.top.findViewById(R.id.amount_plus_btn))
        host.click("下一步")
        shows("王秀兰")
        assertEquals("13800000001", tv(R.id.phone_tv))
        host.click("提交订单")
        // Submitting without an appointment time is refused with a toast before the time picker is
        // used.
        assertEquals("请选择预约时间", host.toast)
        host.click(host.top.findViewById(R.id.reserve_time_tv))
        host.click("确定")
        host.click("提交订单")
        host.waitFor("order details") { host.top.javaClass.simpleName == "HomeServiceOrderDetailsActivity" }
        val order = orders.single { it.kind == "order" }
        shows(order["orderId"] as String)
        assertEquals(2, (order["quantity"] as Number).toInt())
        assertEquals("待完成", tv(R.id.reserve_status_tv))
        assertEquals("待确认", tv(R.id.work_reserve_status_tv))
        assertEquals("15元", tv(R.id.payment))
    }

    /** L13: both orders listed; one cancelled with a listed reason, the other with "其他原因" and a typed reason. */
    @Test
    fun historyAndCancel() {
        val homeId = home()
        // Two orders are placed first (combo 101 and combo 201), so the history lists both.
        val meal = place(homeId, 101, "15")
        val bath = place(homeId, 201, "80")
        start()
        host.click("我的订单")
        shows("上门助浴")
        assertTrue(host.texts().containsAll(listOf("午餐送餐上门", "订单编号：$meal", "订单编号：$bath", "合计：80元")))
        // The first 取消预约 cancels the first listed order. Confirming the wheel's default reason
        // stores "不需要了".
        host.click("取消预约")
        host.waitFor("reasons") { wheel().itemCount == 3 }
        host.click("确定")
        host.waitFor("cancelled") { host.toast == "订单取消成功" }
        // This local map shadows the orders property. It holds the table's own row objects, so the
        // later wait on the second order's status sees updates.
        val orders = orders.filter { it.kind == "order" }.associateBy { it["orderId"] }
        assertEquals(1, orders[meal]!!["status"])
        assertEquals("不需要了", orders[meal]!!["reason"])
        assertTrue(host.texts().contains("已取消"))
        host.click("取消预约")
        host.waitFor("reasons") { wheel().itemCount == 3 }
        // Index 2 is the last of the three reasons. Choosing it opens a text dialog, and the
        // stored reason joins the two parts with "-".
        wheel().currentIndex = 2
        host.click("确定")
        dialog("HomeServiceInputCancelReasonDialog").dialog!!.findViewById<EditText>(R.id.reason_et).setText("住院了")
        host.click("确定")
        host.waitFor("cancelled") { orders[bath]!!["status"] == 1 }
        assertEquals("其他原因-住院了", orders[bath]!!["reason"])
        // this.orders is needed here because the local map hides the property. The order's work
        // order must now have status 6.
        assertEquals(6, this.orders.first { it["orderId"] == bath && it.kind == "workOrder" }["status"])
        host.waitFor("both cancelled") { host.texts().count { it == "已取消" } == 2 }
    }

    /** Order details → work orders → work-order details → staff comments → rate the work order. */
    @Test
    fun workOrderDetailsAndRate() {
        val orderId = place(home(), 101, "15")
        val work = orders.single { it.kind == "workOrder" }
        // The work order's status is set to 5 before launch, so the order shows as finished and
        // offers a rating.
        work.data["status"] = 5
        start()
        host.click("我的订单")
        shows(orderId)
        row("订单编号：$orderId")
        shows("去评价")
        assertEquals("已完成", tv(R.id.reserve_status_tv))
        assertEquals("康乐居家养老服务中心", tv(R.id.service_or_tv))
        host.click("查看全部工单")
        shows("我的工单")
        shows("订单编号：${work["workOrderId"]}")
        row("订单编号：${work["workOrderId"]}")
        shows("张丽")
        assertEquals("4.5", tv(R.id.comment_average_rate_tv))
        assertTrue(host.texts().containsAll(listOf("已完成", "30分钟", "简介：持证养老护理员，从业5年", "评价内容：饭菜热乎，送餐准时")))
        host.click(host.top.findViewById(R.id.comment_title_layout))
        // Opening the comments list must show two staff comments.
        host.waitFor("staff comments") { host.texts().count { it.startsWith("评价内容：") } == 2 }
        host.top.finish()
        host.idle()
        // Two finishes close the staff comments and the work-order details, leaving the work-order
        // list with its 评价 button.
        host.top.finish()
        host.idle()
        host.click("评价")
        host.click(host.top.findViewById(R.id.star_4))
        host.top.findViewById<EditText>(R.id.content_tv).setText("准时送到")
        host.click("提交评价")
        host.waitFor("rated") { host.toast == "评价成功" }
        val rate = orders.last { it.kind == "rate" }
        // The rate row must hold the chosen mark and message, and the work order's buyerRate must
        // become 1.
        assertEquals(listOf("4", "准时送到", 1), listOf(rate["rateMark"], rate["rateMessage"], work["buyerRate"]))
        host.waitFor("rate button gone") { "评价" !in host.texts() }
        val card = URL("http://homeservice.example/pension-backend/shopData/appMapHomePageTwo?sysId=1").readText()
        // The organisation summary's "number" field must equal the count of rate rows in the
        // table.
        assertTrue(card, "\"number\":\"${orders.count { it.kind == "rate" }}\"" in card)
    }

    private fun back() {
        host.top.finish()
        host.idle()
    }

    /** Info tab (call, intro, licences, album), comments tab, then package → all comments with its filter. */
    @Test
    fun organisationInfoCommentsAndAllPackageComments() {
        place(home(), 102, "299")
        start()
        shows("午餐送餐上门")
        row("午餐送餐上门")
        // The one order placed by place() before launch counts as this month's service.
        host.waitFor("月服务 1") { "月服务 1" in host.texts() } // this month's one order
        shows("机构详情")
        host.click("机构详情")
        host.waitFor("organisation info") {
            host.texts().containsAll(listOf("陈主任", "社区养老服务站", "杭州市西湖区文三路90号", "周一至周五,08:00-18:00", "能力完好,轻度失能"))
        }
        host.click(host.top.findViewById(R.id.organ_phone_layout))
        // host.external records outgoing intents. The last one must dial the organisation's
        // number.
        assertEquals("tel:057188000001", host.external.last().data.toString())
        // The test waits until the info fragment has loaded its detail before tapping the intro
        // row.
        host.waitFor("organisation detail") { (host.top as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
            .filterIsInstance<com.fenrarex.jjyl.ui.homeservice.HomeServiceOrganInfoFragment>().first().detail != null }
        host.click(host.top.findViewById(R.id.organ_intro_layout))
        assertEquals(listOf("康乐居家养老服务中心", "提供助餐、助洁等上门养老服务。"), listOf(tv(R.id.service_name_tv), tv(R.id.introduce_tv)))
        back()
        host.click(host.top.findViewById(R.id.organ_license_layout))
        assertEquals("HomeServiceOrganLicenseActivity", host.top.javaClass.simpleName)
        back()
        row("查看更多")
        assertEquals("HomeServiceOrganAlbumActivity", host.top.javaClass.simpleName)
        back()
        host.click("评价")
        shows("饭菜热乎，送餐准时")
        // The organisation's comments tab lists two comments by the same member. The package's own
        // comments list only one until the filter is set to all.
        assertEquals(2, host.texts().count { it == "李明" })
        host.click("服务包")
        row("午餐送餐上门")
        shows("立即预约")
        host.click(host.top.findViewById(R.id.comment_title_layout))
        shows("饭菜热乎，送餐准时")
        assertEquals(host.screen(), 1, host.texts().count { it == "李明" })
        host.click(host.top.findViewById(R.id.current_state_tv))
        // The filter menu opens as a popup window, so its all_tv item is clicked directly.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.all_tv).performClick()
        host.waitFor("all comments") { host.texts().count { it == "李明" } == 2 }
        assertEquals("显示全部评价", tv(R.id.current_state_tv))
    }

    /** Choose the service location (the home address), then the organisation map from the home tile. */
    @Test
    fun serviceLocationAndMap() {
        val homeId = home()
        start()
        shows("午餐送餐上门")
        // The home's address is changed after the hub has loaded, so the location list must fetch
        // it again and show the new value.
        host.server.social.byId(homeId)!!.data["detaAddress"] = "文三路200号"
        host.click(host.top.findViewById(R.id.location_info_layout))
        shows("文三路200号")
        host.click("文三路200号")
        assertEquals("HomeServiceActivity", host.top.javaClass.simpleName)
        assertEquals("文三路200号", tv(R.id.location_info_tv))
        back()
        row("养老地图")
        assertEquals("HomeServiceMapActivity", host.top.javaClass.simpleName)
    }

    /** Order details → package → fill in again: the package was ordered before (bed switch on); without a home the address lookup fails and 下一步 asks for one. */
    @Test
    fun noHomeAsksForAddress() {
        val orderId = place(home(), 101, "15")
        // Clearing the social table removes the home and the user's link to it, so the address
        // lookup finds nothing.
        host.server.social.all.clear()
        start()
        host.click("我的订单")
        shows(orderId)
        row("订单编号：$orderId")
        shows("午餐送餐上门")
        host.click(host.top.findViewById(R.id.service_name_tv))
        shows("立即预约")
        host.click("立即预约")
        // The switch is on because this package was already ordered.
        host.waitFor("already ordered: bed switch on") { host.top.findViewById<SwitchButton>(R.id.associate_sb).isChecked }
        host.click("下一步")
        assertEquals("请编辑服务地址", host.toast)
    }
    /** Packages by service: nothing in the app starts it, so it is opened with the extras its code reads. */
    @Test
    fun packagesByService() {
        host.loggedIn().launch()
        host.idle(4_500)
        // Two tabs are passed as parcelable extras, and the second one is tapped later.
        val tabs = arrayListOf(HomeServiceEntity.HomeServiceInfo(1, "助餐", ""), HomeServiceEntity.HomeServiceInfo(2, "助洁", ""))
        host.open(HomeServiceComboListActivity::class.java, Intent().putExtra("info", HomeServicePackageListEntity.Row(sysId = 1))
            .putParcelableArrayListExtra("tabList", tabs).putExtra("serviceName", "康乐居家养老服务中心"))
        shows("午餐送餐上门")
        host.click("助洁")
        shows("居家保洁季卡")
        row("居家保洁季卡")
        shows("3个月")
        assertTrue(host.texts().containsAll(listOf("服务套餐", "康乐居家养老服务中心")))
    }

    /** Packages by service: a package off the shelf (陪同就医) is not listed. */
    @Test
    fun offShelfPackageNotListed() {
        host.loggedIn().launch()
        host.idle(4_500)
        // With sysId 2 and a single "全部" tab, the list must show the on-shelf package and leave
        // out the off-shelf one.
        host.open(HomeServiceComboListActivity::class.java, Intent().putExtra("info", HomeServicePackageListEntity.Row(sysId = 2))
            .putParcelableArrayListExtra("tabList", arrayListOf(HomeServiceEntity.HomeServiceInfo(0, "全部", ""))).putExtra("serviceName", "福寿社区养老服务站"))
        shows("上门助浴")
        assertTrue(host.screen(), "陪同就医" !in host.texts())
    }
}
