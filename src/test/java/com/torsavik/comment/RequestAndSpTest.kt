/*
 * Runs with a plain Application, which Ktx.init receives before each test. The preference test
 * writes and reads strings, ints, longs and booleans in two named files, showing that a key in one
 * file is absent from the other, that removing a key brings back the default, and that clearing
 * one file leaves the other intact. The request test drives BaseViewModel.request with lambdas
 * returning ApiResponse, idles the main looper so the result reaches the LiveData, then passes it
 * to parseState and checks which callback fired and what the loading dialog was told.
 */
package com.torsavik.comment

import android.app.Application
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import org.robolectric.RuntimeEnvironment
import com.fenrarex.jjyl.network.ApiResponse
import com.torsavik.comment.base.Ktx
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.parseState
import com.torsavik.comment.ext.request
import com.torsavik.comment.ext.util.clearSpValue
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.putSpValue
import com.torsavik.comment.ext.util.removeSpValue
import com.torsavik.comment.network.AppException
import com.torsavik.comment.state.ResultState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** What screens rely on: values kept per preferences file, and request answers reaching parseState. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RequestAndSpTest {

    @Before
    fun init() = Ktx.init(RuntimeEnvironment.getApplication())

    @Test
    fun spValuesRoundTripPerFile() {
        putSpValue("NotSaveSpKey", "userId", "u1")
        putSpValue("NotSaveSpKey", "step", 1200)
        putSpValue("NotSaveSpKey", "time", 5L)
        putSpValue("SaveSpKey", "agreed", true)
        assertEquals("u1", "NotSaveSpKey".getSpValue("userId", ""))
        assertEquals(1200, getSpValue<Int>("NotSaveSpKey", "step", 0))
        assertEquals(5L, getSpValue("NotSaveSpKey", "time", 0L))
        assertEquals(true, getSpValue<Boolean>("SaveSpKey", "agreed", false))
        assertEquals("", getSpValue("SaveSpKey", "userId", ""))
        removeSpValue("NotSaveSpKey", "step")
        assertEquals(0, getSpValue<Int>("NotSaveSpKey", "step", 0))
        clearSpValue("NotSaveSpKey")
        assertEquals("", getSpValue("NotSaveSpKey", "userId", ""))
        assertEquals(true, getSpValue("SaveSpKey", "agreed", false))
    }

    @Test
    fun successAndRefusalReachParseState() {
        val vm = object : BaseViewModel() {}
        val loading = mutableListOf<String>()
        vm.loadingChange.showDialog.observeForever { loading += "show $it" }
        vm.loadingChange.dismissDialog.observeForever { loading += "dismiss" }
        val state = MutableLiveData<ResultState<String?>>()
        var data: String? = null
        var error: AppException? = null
        // parseState is an extension on Fragment, so an unattached one serves; the !! needs a
        // state posted first.
        fun parse() = Fragment().parseState(state.value!!, { data = it }, { error = it })

        // Code 0 counts as success here; passing true is what brings the show and dismiss events
        // checked below.
        vm.request({ ApiResponse(0, null, "ok") }, state, true)
        shadowOf(Looper.getMainLooper()).idle()
        parse()
        assertEquals("ok", data)
        assertNull(error)
        assertEquals(listOf("show 请求网络中...", "dismiss"), loading)

        // Cleared so the second parse shows the success callback does not run.
        data = null
        // Code 1 with a message comes back as an AppException carrying both.
        vm.request({ ApiResponse<String?>(1, "验证码错误", null) }, state)
        shadowOf(Looper.getMainLooper()).idle()
        parse()
        assertNull(data)
        assertEquals(1, error!!.errCode)
        assertEquals("验证码错误", error!!.errorMsg)
    }
}
