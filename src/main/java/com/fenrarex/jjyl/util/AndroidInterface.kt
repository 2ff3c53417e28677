/*
 * Exposes methods that JavaScript in a WebView can call and forwards what the page sends to the
 * app's Bus: either a data report name, or a health type and date parsed from a JSON string.
 */
package com.fenrarex.jjyl.util

import android.app.Activity
import android.webkit.JavascriptInterface
import com.torsavik.comment.util.Bus
import org.json.JSONException
import org.json.JSONObject

class AndroidInterface(val context: Activity) {
    @JavascriptInterface
    fun toDataDetail(name: String) {
        Bus.post("DataReportName", name)
    }

    /**
     * web 通知切换数据
     * */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun changeHealthTypeAndDate(changeDate: String?) {
        // A null argument does nothing, and malformed JSON throws JSONException.
        changeDate?.let {
            val obj = JSONObject(it)
            // A missing key yields null, and a non-integer "type" throws
            // ClassCastException.
            val type = obj.opt("type") as Int?
            val date = obj.opt("date") as String?
            Bus.post("ChangeHealthData", ChangeHealthData(type = type, date = date))
        }
    }

    @JavascriptInterface
    fun changeHealthData(type: String) {
    }
}
