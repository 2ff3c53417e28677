/*
 * Drives the login flows end to end under Robolectric through AppHost's launch, idle, click, toast
 * and server members, asserting on the top activity's simple name, toasts, SharedPreferences
 * values and the fake server's user records. The helpers build on one another: fresh launches a
 * clean install and waits past the splash, smsScreen consents without a line number so that
 * SMS-code login takes over, and passwordScreen goes on from there. After any successful login,
 * mineShows checks MainActivity, the Mine tab and the saved phone. Each test gets its own host,
 * and stop runs after every test.
 */
package com.fenrarex.jjyl.jobs

import android.telephony.TelephonyManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.fenrarex.jjyl.AppHost
import com.fenrarex.jjyl.R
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** Splash and its routing, privacy consent, one-key / SMS-code / password login, password reset. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    /**
     * JUnit creates a new instance of the class for each test method, so every test starts with
     * its own AppHost.
     */
    private val host = AppHost()

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    fun stop() = host.stop()

    /**
     * The top activity's simple class name, which the tests compare as a plain string, e.g.
     * LoginByOneKeyActivity.
     */
    private val screen get() = host.top.javaClass.simpleName
    /**
     * The view is looked up on whichever activity is on top at the moment of the call, so the same
     * id can reach different screens during one test.
     */
    private fun type(id: Int, text: String) = host.top.findViewById<EditText>(id).setText(text)
    private fun tap(id: Int) = host.click(host.top.findViewById<View>(id))

    /** A fresh install past the splash: the one-key screen with the privacy dialog. */
    private fun fresh(lineNumber: String? = null) {
        lineNumber?.let { shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java)).setLine1Number(it) }
        host.launch()
        // 4.5 s of looper time carries the app past the splash to the first login screen.
        host.idle(4_500)
        assertEquals("LoginByOneKeyActivity", screen)
    }

    /** Consent given without a line number: one-key login gives way to SMS-code login. */
    private fun smsScreen() {
        fresh()
        host.click("同意")
        // A short idle lets the screen change that follows consent finish before the assertion.
        host.idle(100)
        assertEquals("LoginBySMSCodeActivity", screen)
    }

    private fun passwordScreen() {
        smsScreen()
        host.click("密码登录")
        assertEquals("LoginByPasswordActivity", screen)
    }

    private fun smsCode(phone: String): String {
        // Asks for a code for the phone already typed and waits for the success toast. It then
        // reads the code the fake server stored for that phone; the !! fails the test if none was
        // stored.
        tap(R.id.get_sms_code)
        host.waitFor("验证码发送成功") { host.toast == "验证码发送成功" }
        return host.server.smsCodes[phone]!!
    }

    /** After a login: MainActivity, whose Mine tab shows the user's own name. */
    private fun mineShows(name: String, phone: String) {
        // Login finishes asynchronously, so this polls for MainActivity instead of asserting at
        // once.
        host.waitFor("MainActivity") { screen == "MainActivity" }
        assertTrue(ShadowToast.showedToast("登录成功"))
        tap(R.id.mine)
        // The name fills in after the tab opens, so it is polled. The account line and the saved
        // Phone preference must both equal the phone.
        host.waitFor("$name on Mine") { host.top.findViewById<TextView>(R.id.user_name).text.toString() == name }
        assertEquals(phone, host.top.findViewById<TextView>(R.id.user_acc).text.toString())
        assertEquals(phone, getSpValue("NotSaveSpKey", "Phone", ""))
        noCommonSdkWarning()
    }

    /** The common SDK, started by the process's first MainActivity, accepts the push SDK beside it: no warning logged or toasted over it. */
    private fun noCommonSdkWarning() {
        val warning = "基础组件库9.3.x版本仅支持6.2.0及更高版本推送SDK、7.1.0及更高版本分享SDK。"
        // Fails if this exact text was logged or shown as any toast.
        assertFalse(ShadowLog.getLogs().any { it.msg == warning } || ShadowToast.showedToast(warning))
    }

    /**
     * Finds the ClickableSpan in the latest dialog's content whose covered text equals text, e.g.
     * 《用户协议》, and calls its onClick directly. first throws if no span matches.
     */
    private fun link(text: String) {
        val content = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.content)
        val spans = content.text as Spanned
        spans.getSpans(0, spans.length, ClickableSpan::class.java)
            .first { spans.subSequence(spans.getSpanStart(it), spans.getSpanEnd(it)).toString() == text }.onClick(content)
        host.idle()
    }

    /**
     * Depth-first search of the view tree for the first WebView; returns null when the tree has
     * none.
     */
    private fun webView(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    @Test
    fun splashRoutes() {
        host.launch()
        // Not logged in: once the skip button and the splash image both show, tapping the image
        // leads to one-key login.
        host.waitFor("image and skip") { host.top.findViewById<View>(R.id.skip_btn).isShown && host.top.findViewById<ImageView>(R.id.iv).drawable != null }
        host.click(host.top.findViewById<View>(R.id.iv))
        assertEquals("not logged in, the image skips to login", "LoginByOneKeyActivity", screen)

        // A second launch in the same test, now logged in as 10002: the splash appears again and
        // its skip button goes straight to MainActivity.
        host.loggedIn("10002").launch()
        host.waitFor("skip") { screen == "SplashActivity" && host.top.findViewById<View>(R.id.skip_btn).isShown }
        host.click("跳过")
        assertEquals("MainActivity", screen)
        noCommonSdkWarning()
    }

    @Test
    fun privacyConsent() {
        fresh()
        // Each agreement link opens HealthInformationDetailActivity with the agreement's title and
        // loads its page in a WebView. Back returns to the still-open dialog for the next link.
        link("《用户协议》")
        assertEquals("HealthInformationDetailActivity", screen)
        assertTrue(host.texts().contains("用户协议"))
        assertEquals("http://agreement-host.example/agreement/ServiceAgreement.html", shadowOf(webView(host.top.window.decorView)).lastLoadedUrl)
        tap(R.id.back)
        link("《隐私政策》")
        assertTrue(host.texts().contains("隐私政策"))
        assertEquals("http://agreement-host.example/agreement/PrivacyAgreement.html", shadowOf(webView(host.top.window.decorView)).lastLoadedUrl)
        tap(R.id.back)

        // Agreeing stores hasAgreePrivacy under SaveSpKey and closes the dialog.
        host.click("同意")
        assertTrue(getSpValue("SaveSpKey", "hasAgreePrivacy", false))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // "不同意" ends the process (System.exit) and is left untested.
    }

    @Test
    fun oneKeyLogin() {
        // With a line number, one-key login succeeds straight after consent as user 10001, and the
        // user's urgent phone is saved too.
        fresh(lineNumber = "13800000001")
        host.click("同意")
        mineShows("王秀兰", "13800000001")
        assertEquals("10001", getSpValue("NotSaveSpKey", "userId", ""))
        assertEquals("13800000002", getSpValue("NotSaveSpKey", "urgentPhone", ""))
    }

    @Test
    fun smsCodeLogin() {
        fresh()
        host.click("同意")
        // Without a line number, consent ends in the failure toast and the SMS-code screen, which
        // shows no back button.
        assertEquals("手机号获取失败，请退出重试或使用其他方式登录", host.toast)
        assertEquals("LoginBySMSCodeActivity", screen)
        assertFalse(host.top.findViewById<View>(R.id.back).isShown)

        type(R.id.phone_et, "13900000011")
        val code = smsCode("13900000011")
        type(R.id.sms_code_et, code)
        tap(R.id.login)
        // Even with a valid code, login is refused until the protocol checkbox is ticked.
        assertEquals("请阅读并同意《用户协议》和《隐私协议》", host.toast)
        tap(R.id.protocol_cb)
        tap(R.id.login)
        // A phone with no account is registered on SMS login with a default name built from its
        // last four digits: 13900000011 gives 用户0011. The server's record under the saved userId
        // holds the phone.
        mineShows("用户0011", "13900000011")
        assertEquals("13900000011", host.server.users.all[getSpValue("NotSaveSpKey", "userId", "")]!!.phone)
    }

    @Test
    fun passwordLogin() {
        passwordScreen()
        type(R.id.phone_et, "13800000002")
        tap(R.id.protocol_cb)
        tap(R.id.login)
        // The empty-password toast is checked at once, with no wait.
        assertEquals("密码不能为空", host.toast)
        type(R.id.password_et, "123456")
        tap(R.id.login)
        mineShows("李明", "13800000002")
    }

    @Test
    fun resetPassword() {
        passwordScreen()
        type(R.id.phone_et, "13800000001")
        // 忘记密码？ carries the typed phone over to ForgetPasswordActivity, whose description names
        // it.
        host.click("忘记密码？")
        assertEquals("ForgetPasswordActivity", screen)
        val code = smsCode("13800000001")
        assertEquals("验证码已通过短信发送至13800000001", host.top.findViewById<TextView>(R.id.forget_password_des_tv).text.toString())
        type(R.id.sms_code_et, code)
        type(R.id.password_et, "abc12345")
        // The repeat differs only by two swapped digits, and the mismatch toast is checked at
        // once, with no wait.
        type(R.id.repeat_password_et, "abc12354")
        tap(R.id.sure_btn)
        assertEquals("两次输入的密码不一致", host.toast)
        type(R.id.repeat_password_et, "abc12345")
        tap(R.id.sure_btn)
        // A successful reset returns to the password screen and changes the server's stored
        // password; the new password then logs in.
        host.waitFor("reset") { host.toast == "密码重置成功" && screen == "LoginByPasswordActivity" }
        assertEquals("abc12345", host.server.users.need("10001").password)

        type(R.id.password_et, "abc12345")
        tap(R.id.protocol_cb)
        tap(R.id.login)
        mineShows("王秀兰", "13800000001")
    }

    @Test
    fun privacyTitleOnlyDismisses() {
        fresh()
        // Tapping the dialog's title text closes it without saving consent, yet the app still goes
        // on to SMS login.
        host.click("用户协议与隐私政策")
        assertFalse(getSpValue("SaveSpKey", "hasAgreePrivacy", false))
        host.idle(100)
        assertEquals("the SDK starts on any dismiss", "LoginBySMSCodeActivity", screen)
    }

    @Test
    fun smsLoginRules() {
        smsScreen()
        // An empty phone is refused at once. The seven-digit number is refused only after a wait,
        // and the send button is disabled for the countdown all the same.
        tap(R.id.get_sms_code)
        assertEquals("手机号不能为空", host.toast)
        type(R.id.phone_et, "1380000")
        tap(R.id.get_sms_code)
        host.waitFor("server refuses the number") { host.toast == "请输入正确手机号" }
        assertFalse("counts down even so", host.top.findViewById<View>(R.id.get_sms_code).isEnabled)
        // 61 s of looper time lets the countdown end, so a new code can be requested.
        host.idle(61_000)

        tap(R.id.protocol_cb)
        type(R.id.phone_et, "13900000012")
        val code = smsCode("13900000012")
        tap(R.id.login)
        assertEquals("验证码不能为空", host.toast)
        // Any six-digit value other than the real code counts as wrong: 000001 if the real code is
        // 000000, otherwise 000000.
        type(R.id.sms_code_et, if (code == "000000") "000001" else "000000")
        tap(R.id.login)
        host.waitFor("wrong code") { host.toast == "验证码错误" }
        assertEquals("LoginBySMSCodeActivity", screen)
        // A failed SMS login registers no user for that phone.
        assertEquals(null, host.server.users.byPhone("13900000012"))

        // Marks user 10002 deleted on the fake server. The 60 s idle lets the previous countdown
        // end before the next code is requested.
        host.server.users.need("10002").deleted = true
        type(R.id.phone_et, "13800000002")
        host.idle(60_000)
        type(R.id.sms_code_et, smsCode("13800000002"))
        tap(R.id.login)
        host.waitFor("deleted account") { host.toast == "该账号已注销" }
        assertEquals("LoginBySMSCodeActivity", screen)
    }

    @Test
    fun passwordLoginRules() {
        passwordScreen()
        // Ten digits are too few, so the reset screen is not opened.
        type(R.id.phone_et, "1380000000")
        host.click("忘记密码？")
        assertEquals("请输入正确的手机号以便发送验证码短信", host.toast)
        type(R.id.phone_et, "13800000001")
        type(R.id.password_et, "654321")
        tap(R.id.protocol_cb)
        tap(R.id.login)
        // A wrong password for a known phone keeps the user on the password screen.
        host.waitFor("wrong password") { host.toast == "手机号或密码错误" }
        assertEquals("LoginByPasswordActivity", screen)
    }

    @Test
    fun resetRules() {
        passwordScreen()
        type(R.id.phone_et, "13700000000")
        host.click("忘记密码？")
        // Each case types the same value into both password fields, in order: empty code, empty
        // password, seven characters (under eight), then eight letters only.
        for ((code, password, toast) in listOf(Triple("", "abc12345", "验证码不能为空"), Triple("123456", "", "密码不能为空"),
            Triple("123456", "abc1234", "密码长度不能少于8位"), Triple("123456", "abcdefgh", "密码格式不正确"))) {
            type(R.id.sms_code_et, code)
            type(R.id.password_et, password)
            type(R.id.repeat_password_et, password)
            tap(R.id.sure_btn)
            assertEquals(toast, host.toast)
        }
        // A correct code and a valid password still fail for a phone with no account.
        type(R.id.sms_code_et, smsCode("13700000000"))
        type(R.id.password_et, "abc12345")
        type(R.id.repeat_password_et, "abc12345")
        tap(R.id.sure_btn)
        host.waitFor("unknown phone") { host.toast == "该手机号未注册" }

        // Back on the password screen, a second reset as 10002 with a wrong code leaves the stored
        // password at 123456.
        tap(R.id.back)
        type(R.id.phone_et, "13800000002")
        host.click("忘记密码？")
        type(R.id.sms_code_et, if (smsCode("13800000002") == "000000") "000001" else "000000")
        type(R.id.password_et, "abc12345")
        type(R.id.repeat_password_et, "abc12345")
        tap(R.id.sure_btn)
        host.waitFor("wrong code") { host.toast == "验证码错误" }
        assertEquals("123456", host.server.users.need("10002").password)
    }
}
