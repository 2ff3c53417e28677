/*
 * Sends requests two ways. The login test runs LoginAndRegisterViewModel against AppHost's server,
 * expecting a wrong SMS code to end in an error state carrying the server's message and the issued
 * code to end in a success state holding the profile. The header test builds its own OkHttp client
 * in which ChangeBaseUrlInterceptor runs before a last interceptor that records the rewritten
 * request and answers 200 itself, so no network is used.
 */
package com.fenrarex.jjyl.network

import com.fenrarex.jjyl.AppHost
import com.fenrarex.jjyl.entity.PersonalInfoEntity
import com.fenrarex.jjyl.util.ChangeBaseUrlInterceptor
import com.fenrarex.jjyl.viewmodel.LoginAndRegisterViewModel
import com.torsavik.comment.state.ResultState
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** View-model requests through HttpRequestManger reach the server stand-in; the url_name header picks the host. */
@RunWith(RobolectricTestRunner::class)
class HttpRequestTest {
    private val host = AppHost()

    @After
    fun stop() = host.stop()

    @Test
    fun smsLoginAnsweredAndRefused() {
        val vm = LoginAndRegisterViewModel()
        vm.getSmsCode("13800000003", false)
        // Results reach the LiveData asynchronously, so the test waits on its state.
        host.waitFor("sms code") { vm.mSmS.value is ResultState.Success }
        val login = { code: String -> vm.login(hashMapOf("type" to 2, "phone" to "13800000003", "validateCode" to code), false) }
        login("000000x")
        host.waitFor("refusal") { vm.mLogin.value is ResultState.Error }
        assertEquals("验证码错误", (vm.mLogin.value as ResultState.Error).error.errorMsg)
        // smsCodes holds the code the server issued; !! fails if none went to this phone.
        login(host.server.smsCodes["13800000003"]!!)
        host.waitFor("login") { vm.mLogin.value is ResultState.Success }
        assertEquals("13800000003", ((vm.mLogin.value as ResultState.Success).data as PersonalInfoEntity).phone)
    }

    @Test
    fun urlNameHeaderSwitchesTheHost() {
        var seen: Request? = null
        // Added in this order, so the recorder sees each request after the rewrite.
        val client = OkHttpClient.Builder().addInterceptor(ChangeBaseUrlInterceptor()).addInterceptor(Interceptor { chain ->
            seen = chain.request()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(null, "")).build()
        }).build()
        fun call(name: String?) = client.newCall(Request.Builder().url("http://medical.example/a/b?c=1")
            .apply { if (name != null) header("url_name", name) }.build()).execute().close()
        call("wechat")
        assertEquals("https://api.weixin.qq.com/a/b?c=1", seen!!.url().toString())
        // The header is dropped once it has chosen the host.
        assertNull(seen!!.header("url_name"))
        call("main")
        assertEquals("http://main.example/a/b?c=1", seen!!.url().toString())
        call(null)
        assertEquals("http://medical.example/a/b?c=1", seen!!.url().toString())
    }
}
