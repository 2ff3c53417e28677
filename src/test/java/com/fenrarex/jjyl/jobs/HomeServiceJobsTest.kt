package com.fenrarex.jjyl.jobs

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenrarex.jjyl.AppHost
import com.fenrarex.jjyl.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs L (home service) from the home tab's 养老服务 tile, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeServiceJobsTest {
    private val host = AppHost()
    private val orders get() = host.server.table("orders").all

    @After
    fun stop() = host.stop()

    private fun home(userId: String = "10001") {
        val h = host.server.social.add(userId, "home", mutableMapOf("name" to "王秀兰的家", "province" to "浙江省", "city" to "杭州市",
            "area" to "西湖区", "detaAddress" to "文三路100号", "roomNo" to "2-301", "lat" to "30.2800", "lon" to "120.1300"))
        host.server.social.add(userId, "homeUser", mutableMapOf("homeId" to h.id, "status" to 1, "roleType" to 0))
    }

    private fun shows(text: String) = host.waitFor(text) { host.texts().any { it.contains(text) } }
    /** Taps the list row (BRVAH item view) that shows [text]. */
    private fun row(text: String) {
        var v = host.view(text)
        while (v.parent !is RecyclerView) v = v.parent as View
        host.click(v)
    }

    private fun tv(id: Int) = host.top.findViewById<TextView>(id).text.toString()

    private fun start() {
        host.loggedIn().launch()
        host.idle(4_500)
        row("养老服务")
        assertEquals("HomeServiceActivity", host.top.javaClass.simpleName)
    }

    /** L1 hub → L4 organisation → L5 its packages → L9 package → L11 fill in → L12 submit → L14 order details. */
    @Test
    fun hubToOrderPlaced() {
        home()
        start()
        shows("午餐送餐上门")
        assertEquals("文三路100号", tv(R.id.location_info_tv))
        assertTrue(host.texts().containsAll(listOf("助餐", "助洁", "上门助浴")))
        row("午餐送餐上门")
        shows("月服务 128")
        assertEquals("康乐居家养老服务中心", tv(R.id.organ_name_tv))
        shows("居家保洁季卡")
        row("午餐送餐上门")
        shows("立即预约")
        assertTrue(host.texts().contains("饭菜热乎，送餐准时"))
        host.click("立即预约")
        shows("浙江省杭州市西湖区文三路100号2-301")
        host.click("下一步")
        assertEquals("请选择结算方式", host.toast)
        host.click(host.top.findViewById(R.id.settlement_type_tv))
        host.click("确定")
        assertEquals("自费", tv(R.id.settlement_type_tv))
        host.click(host.top.findViewById(R.id.amount_plus_btn))
        host.click("下一步")
        shows("王秀兰")
        assertEquals("13800000001", tv(R.id.phone_tv))
        host.click("提交订单")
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
}
