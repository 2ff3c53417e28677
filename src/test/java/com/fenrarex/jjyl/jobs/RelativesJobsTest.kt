/*
 * Covers relatives (care links between users) and family homes from the Mine tab, driving the UI
 * on a Robolectric AppHost and then checking host.server.social. Records in that table are told
 * apart by kind (kin, kinCode, notice, home, homeUser), and the helpers filter by kind and user so
 * each test can assert exactly what a click stored. Tests needing a third user register it through
 * user3(), homes are seeded through home(), and relations are picked on a 13-entry wheel dialog.
 * As the traces below show, wheel index i is stored as relationCode i+1.
 */
package com.fenrarex.jjyl.jobs

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cncoderx.wheelview.WheelView
import com.fenrarex.jjyl.AppHost
import com.fenrarex.jjyl.R
import com.fenrarex.jjyl.server.Rec
import androidx.recyclerview.widget.RecyclerView
import com.fenrarex.jjyl.entity.SystemNotificationEntity
import com.fenrarex.jjyl.ui.relatives.RelativeApplyConfirmActivity
import com.fenrarex.jjyl.ui.relatives.RelativesManger
import android.content.ClipboardManager
import android.content.Context
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Relatives (10002 李明 cares for 10001 王秀兰, whom he calls 妈妈) and family homes, from Mine. */
@RunWith(RobolectricTestRunner::class)
class RelativesJobsTest {
    private val host = AppHost()
    /**
     * A getter, so every use reads the current server's table.
     */
    private val social get() = host.server.social

    @After
    fun stop() = host.stop()

    private fun kin() = social.all.filter { it.kind == "kin" }
    private fun of(kind: String, user: String) = social.all.filter { it.kind == kind && it.userId == user }
    private fun tap(id: Int) = host.click(host.top.findViewById<View>(id))
    private fun edit(id: Int, s: String) = host.top.findViewById<EditText>(id).setText(s)
    private fun text(id: Int) = host.top.findViewById<TextView>(id).text.toString()
    private fun wait(vararg t: String) = host.waitFor(t.joinToString()) { host.texts().containsAll(t.toList()) }
    /**
     * Waits until the most recent toast equals t, so an earlier toast with the same text does not
     * count.
     */
    private fun toast(t: String) = host.waitFor("toast $t") { host.toast == t }
    /**
     * Looks only at dialogs still showing and takes the last one holding the id, so a dismissed
     * dialog with the same layout is skipped; last() throws if none matches.
     */
    private fun <T : View> dlg(id: Int): T = ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.findViewById<T>(id) }.last()
    /**
     * Finds the wheel inside the SelectRelationDialog fragment of the top activity; !! and
     * requireView fail if the dialog is not shown.
     */
    private fun wheel() = ((host.top as androidx.fragment.app.FragmentActivity).supportFragmentManager
        .findFragmentByTag("SelectRelationDialog")!!.requireView().findViewById<WheelView>(R.id.relation_wheel))

    /** Logged in as [user], Mine tab → [entry]. */
    private fun mine(user: String, entry: Int) {
        host.loggedIn(user).launch()
        host.idle(4_500)
        tap(R.id.mine)
        tap(entry)
    }

    /** Opens the relation dialog by [id], picks entry [index] of the dictionary, confirms. */
    private fun relation(id: Int, index: Int) {
        tap(id)
        // Waits until the wheel holds all 13 relations before setting the index.
        host.waitFor("relations") { wheel().itemCount == 13 }
        wheel().currentIndex = index
        host.click("确定")
    }

    private fun row(t: String) = host.click(generateSequence(host.view(t)) { it.parent as? View }.first { it.parent is RecyclerView })
    private fun screen() = host.top.javaClass.simpleName

    /** A home of [owner] named [name], with [members] (userId to status 0 invited / 1 joined). */
    private fun home(owner: String, name: String, vararg members: Pair<String, Int>): Long {
        val h = social.add(owner, "home", mutableMapOf("name" to name, "havePet" to 1))
        // The owner joins their own home with status 1 and roleType 0; the members added next get
        // roleType 1.
        social.add(owner, "homeUser", mutableMapOf("homeId" to h.id, "status" to 1, "roleType" to 0))
        members.forEach { (u, status) -> social.add(u, "homeUser", mutableMapOf("homeId" to h.id, "status" to status, "roleType" to 1)) }
        return h.id
    }
    /**
     * Maps each member's userId to status; associate keeps only the last row if a user had two.
     */
    private fun members(homeId: Long) = social.all.filter { it.kind == "homeUser" && it["homeId"] == homeId }.associate { it.userId to it["status"] }

    /**
     * The tests rely on this registration getting id 10003.
     */
    private fun user3() = host.server.users.register("13800000003").apply { profile["userName"] = "张伟" }

    @Test
    fun myRelatives() {
        mine("10001", R.id.my_relatives_layout)
        wait("关心我的人", "儿子", "我关心的人", "暂无您关心的亲友，快去添加吧")
        host.click(host.view("权限说明"))
        assertEquals("HealthInformationDetailActivity", host.top.javaClass.simpleName)
    }

    @Test
    fun letSomeoneCareForMe() {
        user3()
        mine("10001", R.id.my_relatives_layout)
        tap(R.id.focus_me_add_btn)
        host.click("亲友码")
        // The shown code has six characters and matches the only kinCode record for 10001.
        host.waitFor("code") { text(R.id.relation_code_tv).length == 6 }
        val first = text(R.id.relation_code_tv)
        assertEquals(listOf(first), of("kinCode", "10001").map { it["code"] })
        host.click("刷新")
        host.waitFor("new code") { text(R.id.relation_code_tv) != first }
        // Refreshing replaces the code instead of adding one: the single record now holds the new
        // code.
        assertEquals(listOf(text(R.id.relation_code_tv)), of("kinCode", "10001").map { it["code"] })
        host.click("复制")
        assertEquals("复制成功,快去邀请亲友关心你吧", host.toast)
        tap(R.id.back)
        tap(R.id.focus_me_add_btn)
        host.click("手机号")
        edit(R.id.phone_input_et, "1380000")
        host.click("发送邀请")
        // The short number is refused with the phone prompt, and no invitation is sent.
        assertEquals("请输入电话号码", host.toast)
        edit(R.id.phone_input_et, "13800000003")
        edit(R.id.relation_nickname_et, "小张")
        host.click("发送邀请")
        toast("邀请成功,请等待对方同意邀请")
        assertEquals("RelativesMangerActivity", host.top.javaClass.simpleName)
        // single() requires exactly one notice for 10003; type 0 with handleType 0 is an unhandled
        // invitation, the same shape the approval test handles.
        val n = of("notice", "10003").single()
        assertEquals(listOf(0, 0, "王秀兰邀请您关心TA", "13800000001", "小张"), listOf("type", "handleType", "content", "senderPhone", "nickName").map { n[it] })
        tap(R.id.focus_me_add_btn)
        host.click("二维码")
        host.waitFor("QR code") { text(R.id.relation_code_tv).length == 6 }
        assertEquals(listOf("亲友二维码", of("kinCode", "10001").single()["code"]), listOf(text(R.id.title_tv), text(R.id.relation_code_tv)))
    }

    @Test
    fun careForSomeone() {
        user3()
        social.add("10001", "kinCode", mutableMapOf("code" to "246810"))
        mine("10003", R.id.my_relatives_layout)
        wait("暂无您关心的亲友，快去添加吧")
        // host.scan delivers the code to the scanner that the lambda opens.
        host.scan("246810") { tap(R.id.my_focus_add_btn); host.click("扫一扫") }
        host.waitFor("phone by code") { text(R.id.phone_input_et) == "13800000001" }
        host.click("提交")
        assertEquals("请选择亲友关系", host.toast)
        relation(R.id.relation_tv, 1)
        // Index 1 shows 母亲 and is stored below as relationCode 2.
        assertEquals("母亲", text(R.id.relation_tv))
        edit(R.id.relation_nickname_et, "王阿姨")
        host.click("提交")
        toast("添加成功")
        wait("王阿姨")
        assertEquals(listOf("10001", "2"), kin().last().let { listOf(it["kinUserId"], it["relationCode"]) })
        // Using the code consumes it, so typing the same code by hand is refused further on.
        assertTrue(of("kinCode", "10001").isEmpty())

        tap(R.id.my_focus_add_btn)
        host.click("亲友码")
        host.click("提交")
        assertEquals("请输入亲友码", host.toast)
        edit(R.id.relation_code_et, "246810")
        relation(R.id.relation_tv, 0)
        host.click("提交")
        toast("亲友码无效或已过期")

        tap(R.id.back)
        tap(R.id.my_focus_add_btn)
        host.click("手机号")
        edit(R.id.phone_input_et, "13800000002")
        relation(R.id.relation_tv, 2)
        // Adding by phone only sends 10002 an application notice (type 1) carrying relationCode 3
        // from index 2; no kin record is made yet.
        host.click("提交")
        toast("添加成功")
        val n = of("notice", "10002").single()
        assertEquals(listOf(1, "张伟申请关心您", "10003", "3"), listOf("type", "content", "senderId", "relationCode").map { n[it] })
    }

    @Test
    fun relativeDetails() {
        mine("10002", R.id.my_relatives_layout)
        wait("妈妈")
        row("妈妈")
        assertEquals(listOf("妈妈", "母亲", "13800000001"), listOf(text(R.id.nickname_et), text(R.id.relation_name_tv), text(R.id.phone_tv)))
        edit(R.id.nickname_et, "老妈")
        // Index 7 is stored as relationCode 8 and is shown afterwards as 奶奶.
        relation(R.id.relation_name_tv, 7)
        host.click("保存")
        toast("操作成功")
        assertEquals(listOf("老妈", "8"), listOf(kin().single()["nickName"], kin().single()["relationCode"]))
        tap(R.id.back)
        wait("老妈")
        row("老妈")
        assertEquals("奶奶", text(R.id.relation_name_tv))
        host.click("取消关心")
        // Cancelling care deletes the only kin record, so the empty-list text returns.
        host.click("确定")
        wait("暂无您关心的亲友，快去添加吧")
        assertTrue(kin().isEmpty())
    }

    @Test
    fun switchRelative() {
        host.loggedIn("10002").launch()
        host.idle(4_500)
        tap(R.id.home_safety)
        tap(R.id.switch_relative_layout)
        wait("切换亲友", "我", "当前", "妈妈", "母亲")
        tap(R.id.new_add_btn)
        assertEquals("RelativesMangerActivity", screen())
        tap(R.id.back)
        wait("切换亲友", "妈妈")
        row("妈妈")
        assertEquals("MainActivity", screen())
        // Picking a relative sets RelativesManger.instance.currentRelative and returns to
        // MainActivity.
        assertEquals("10001", RelativesManger.instance.currentRelative.userId)
        host.waitFor("name") { text(R.id.switch_relative_name_iv) == "妈妈" }
    }

    @Test
    fun approveInvitationAndApplication() {
        user3()
        val invite = social.add("10003", "notice", mutableMapOf("type" to 0, "handleType" to 0, "isRead" to 0, "content" to "王秀兰邀请您关心TA",
            "senderName" to "王秀兰", "senderPhone" to "13800000001", "senderId" to "10001", "nickName" to "小张"))
        val apply = social.add("10002", "notice", mutableMapOf("type" to 1, "handleType" to 0, "isRead" to 0, "content" to "张伟申请关心您",
            "senderName" to "张伟", "senderPhone" to "13800000003", "senderId" to "10003", "nickName" to "李哥", "relationCode" to "11"))
        // Opens the confirm screen directly with the notice's type and a Record built from its
        // fields, as the message list would.
        fun open(n: Rec) = host.open(RelativeApplyConfirmActivity::class.java, Intent().putExtra("type", n["type"] as Int).putExtra("record",
            SystemNotificationEntity.Record(n["content"].toString(), n.time, n.id, 0, n["senderName"].toString(), n["senderPhone"].toString(), 0, n["type"] as Int)))
        // Switches the logged-in user without relaunching, so the confirm screen acts for 10003.
        host.loggedIn("10003")
        open(invite)
        assertEquals(listOf("亲友邀请", "13800000001", "王秀兰"), listOf(text(R.id.title_tv), text(R.id.phone_tv), text(R.id.relation_nickname_et)))
        host.click("同意")
        assertEquals("请选择亲友关系", host.toast)
        relation(R.id.relation_tv, 1)
        host.click("同意")
        toast("操作成功")
        // The invited user becomes the carer: userId 10003 and kinUserId 10001. nickName comes
        // from the sender name, relationCode from index 1, and kinNickName from the notice.
        assertEquals(listOf("10003", "10001", "王秀兰", "2", "小张"), kin().last().let { listOf(it.userId, it["kinUserId"], it["nickName"], it["relationCode"], it["kinNickName"]) })
        // Handling the notice sets its handleType to 1.
        assertEquals(1, invite["handleType"])
        host.loggedIn("10002")
        // An application already carries relationCode 11, so no wheel is used; the approver only
        // sets the applicant's kinNickName.
        val second = open(apply)
        assertEquals("亲友申请", text(R.id.title_tv))
        edit(R.id.relation_nickname_et, "小伟")
        host.click("同意")
        host.waitFor("second approval answered") { second.isFinishing && host.toast == "操作成功" }
        host.waitFor("application approved") { kin().last()["kinUserId"] == "10002" }
        assertEquals(listOf("10003", "10002", "李哥", "11", "小伟"), kin().last().let { listOf(it.userId, it["kinUserId"], it["nickName"], it["relationCode"], it["kinNickName"]) })
        // Reopening an already handled notice and agreeing again is refused.
        open(apply)
        host.click("同意")
        toast("该消息已处理")
    }

    @Test
    fun myFamilies() {
        user3()
        val wang = home("10001", "王秀兰的家", "10002" to 0)
        val zhang = home("10003", "张伟的家", "10002" to 0)
        mine("10002", R.id.family_manger)
        wait("家庭管理", "李明的家", "王秀兰的家", "张伟的家")
        // Both homes list 10002 with status 0, so two pending invitations show.
        assertEquals(2, host.texts().count { it == "待确认邀请" })
        row("王秀兰的家")
        assertTrue("邀请您加入王秀兰的家" in host.texts())
        host.click("接受邀请")
        toast("成功")
        wait("2位成员")
        row("张伟的家")
        host.click("拒绝")
        host.waitFor("refused") { "张伟的家" !in host.texts() }
        // Accepting sets 10002's status to 1; refusing removes 10002's row from the other home.
        assertEquals(listOf(mapOf("10001" to 1, "10002" to 1), mapOf("10003" to 1)), listOf(members(wang), members(zhang)))
        row("王秀兰的家")
        // After joining, the home row opens its details instead of the invitation.
        assertEquals("FamilyDetailsActivity", screen())
    }

    @Test
    fun joinFamilyByCode() {
        val id = home("10001", "王秀兰的家")
        social.byId(id)!!.data["code"] = "12345678"
        mine("10002", R.id.family_manger)
        wait("李明的家")
        tap(R.id.join_home)
        tap(R.id.sure_btn)
        assertEquals("请输入邀请码", host.toast)
        edit(R.id.home_invite_code_et, "87654321")
        tap(R.id.sure_btn)
        toast("邀请码无效")
        edit(R.id.home_invite_code_et, "12345678")
        tap(R.id.sure_btn)
        toast("成功加入家庭")
        wait("家庭管理", "王秀兰的家", "2位成员")
        assertEquals(mapOf("10001" to 1, "10002" to 1), members(id))
    }

    @Test
    fun familyDetails() {
        val id = home("10001", "王秀兰的家", "10002" to 1)
        mine("10001", R.id.family_manger)
        wait("王秀兰的家")
        tap(R.id.my_home)
        wait("王秀兰的家", "家无爱宠", "王秀兰", "家庭所有者", "李明", "成员")
        tap(R.id.home_name_tv)
        // A single space counts as an empty name.
        dlg<EditText>(R.id.input_et).setText(" ")
        host.click("确定")
        assertEquals("请输入家庭名称", host.toast)
        dlg<EditText>(R.id.input_et).setText("幸福之家")
        host.click("确定")
        host.waitFor("name") { text(R.id.home_name_tv) == "幸福之家" }
        tap(R.id.home_pet_tv)
        dlg<WheelView>(R.id.mv_pet).currentIndex = 0
        host.click("确定")
        // Index 0 stores havePet 0, read back as a Long, and the label turns to 家有爱宠.
        host.waitFor("pet") { social.byId(id)!!["havePet"] == 0L }
        assertEquals(listOf("幸福之家", "家有爱宠"), listOf(social.byId(id)!!["name"], text(R.id.home_pet_tv)))
        // The owner gets no exit button.
        assertTrue(host.top.findViewById<View>(R.id.exit_home_btn).visibility != View.VISIBLE)
    }

    @Test
    fun inviteFamilyMember() {
        val id = home("10001", "王秀兰的家")
        mine("10001", R.id.family_manger)
        wait("王秀兰的家")
        tap(R.id.my_home)
        host.waitFor("info") { text(R.id.home_name_tv) == "王秀兰的家" }
        tap(R.id.add_member_btn)
        wait("账号邀请")
        host.click("复制邀请码")
        val code = social.byId(id)!!["code"]
        assertEquals("复制成功", host.toast)
        val clip = host.top.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(code, clip.primaryClip!!.getItemAt(0).text.toString())
        tap(R.id.add_member_btn)
        wait("账号邀请")
        host.click("短信邀请")
        // The SMS invitation's body is the home's code itself.
        assertEquals(code, host.external.last().getStringExtra("sms_body"))
        tap(R.id.add_member_btn)
        wait("账号邀请")
        host.click("账号邀请")
        tap(R.id.sure_add)
        assertEquals("请输入想要邀请的账号", host.toast)
        edit(R.id.member_account, "13900000000")
        tap(R.id.sure_add)
        toast("该账号未注册")
        edit(R.id.member_account, "13800000002")
        tap(R.id.sure_add)
        toast("邀请成功，请等待对方同意！")
        assertEquals("FamilyDetailsActivity", screen())
        // An account invitation adds a member row with status 0 until accepted.
        assertEquals(mapOf("10001" to 1, "10002" to 0), members(id))
    }

    @Test
    fun familyMemberRemoval() {
        val id = home("10001", "王秀兰的家", "10002" to 1)
        mine("10001", R.id.family_manger)
        wait("王秀兰的家")
        tap(R.id.my_home)
        wait("李明")
        host.waitFor("info") { text(R.id.home_name_tv) == "王秀兰的家" }
        row("王秀兰")
        // The owner's own row offers no remove option.
        assertTrue("移除成员" !in host.texts())
        tap(R.id.back)
        row("李明")
        wait("成员信息", "李明", "13800000002", "成员", "移除成员")
        host.click("移除成员")
        toast("操作成功")
        host.waitFor("removed") { screen() == "FamilyDetailsActivity" && "李明" !in host.texts() }
        assertEquals(mapOf("10001" to 1), members(id))
    }

    /** Who may be invited; the one cared for names the carer and ends the care. */
    @Test
    fun relativesRules() {
        mine("10001", R.id.my_relatives_layout)
        tap(R.id.focus_me_add_btn)
        host.click("手机号")
        // Each of the three numbers is refused, and none of them creates a notice.
        listOf("13800000002" to "对方已在关心您", "13800000001" to "不能添加自己为亲友", "13900000000" to "该手机号未注册").forEach { (phone, error) ->
            edit(R.id.phone_input_et, phone)
            host.click("发送邀请")
            toast(error)
        }
        assertTrue(social.all.none { it.kind == "notice" })
        tap(R.id.back)
        wait("儿子")
        row("儿子")
        // For someone who cares for this user, the button reads 取消授权 and the relation info is
        // hidden.
        assertEquals("取消授权", text(R.id.submit_btn))
        assertTrue(host.top.findViewById<View>(R.id.relation_info_layout).visibility != View.VISIBLE)
        edit(R.id.nickname_et, "明明")
        host.click("保存")
        toast("操作成功")
        // Editing from the cared-for side changes only kinNickName; nickName stays as the carer
        // set it.
        assertEquals(listOf("明明", "妈妈"), listOf(kin().single()["kinNickName"], kin().single()["nickName"]))
        host.click("取消授权")
        host.click("确定")
        wait("暂无关心您的亲友，快去邀请吧")
        assertTrue(kin().isEmpty())
    }

    /** Only the creator edits or removes; members leave; a member is not invited or joined twice. */
    @Test
    fun familyRules() {
        val id = home("10001", "王秀兰的家", "10002" to 1)
        social.byId(id)!!.data["code"] = "12345678"
        mine("10002", R.id.family_manger)
        wait("王秀兰的家")
        tap(R.id.join_home)
        edit(R.id.home_invite_code_et, "12345678")
        tap(R.id.sure_btn)
        // Joining by code is refused when the user is already a member.
        toast("您已是该家庭成员")
        tap(R.id.back)
        row("王秀兰的家")
        wait("退出家庭", "王秀兰", "李明")
        tap(R.id.home_name_tv)
        // A member who is not the creator cannot edit the home.
        assertEquals("暂无权限修改家庭信息", host.toast)
        row("王秀兰")
        assertTrue("移除成员" !in host.texts())
        tap(R.id.back)
        tap(R.id.add_member_btn)
        wait("账号邀请")
        host.click("账号邀请")
        edit(R.id.member_account, "13800000001")
        tap(R.id.sure_add)
        toast("该用户已是家庭成员")
        tap(R.id.back)
        host.click("退出家庭")
        // Leaving deletes the member's row, so only the owner remains.
        toast("退出家庭成功")
        host.waitFor("left") { screen() == "FamilyMangerActivity" && "王秀兰的家" !in host.texts() }
        assertEquals(mapOf("10001" to 1), members(id))
    }
}
