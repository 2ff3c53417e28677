/*
 * Builds analytics event payloads and posts them to the backend. defaultMap gathers the user id, a
 * fixed channel, the current minute and device details into a new map. customEvent stamps an
 * integer event code into a caller-supplied map and sends it as a JSON body through an
 * asynchronous Retrofit call. The EventType enum holds the integer codes a caller can pass to
 * customEvent through its type property. A caller can start from defaultMap, add its own fields,
 * then call customEvent.
 */
package com.fenrarex.jjyl.util

import android.content.Context
import com.torsavik.comment.ext.util.getDeviceBrand
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.getSystemModel
import com.torsavik.comment.ext.util.getVersionName
import com.torsavik.comment.ext.util.toJson
import com.fenrarex.jjyl.network.ApiResponse
import com.fenrarex.jjyl.repository.request.HttpRequestManger
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 埋点工具类
 */
object CustomEventHelper {

    /**
     * 默认字段
     */
    fun defaultMap(context: Context): HashMap<String, Any> {
        // A new map is built on every call, so callers can add keys without affecting other
        // events.
        val map: HashMap<String, Any> = HashMap()
        // The user id is read from preferences under "NotSaveSpKey", with an empty string when
        // none is stored.
        map["userId"] = getSpValue("NotSaveSpKey", "userId", "")
        map["channel"] = "unmeng"
        // The timestamp has minute precision and uses device local time, formatted through the
        // shared DateUtils formatter.
        map["createTime"] = DateUtils.getCurrentDate("yyyy-MM-dd HH:mm")
        // Both platform and phoneModel take their value from getSystemModel, so the two fields
        // carry the same string.
        map["platform"] = getSystemModel()
        map["version"] = getVersionName(context)
        map["phoneModel"] = getSystemModel()
        map["phoneSystems"] = "Android"
        map["phoneBrand"] = getDeviceBrand()
        return map
    }

    /**
     * 自定义埋点上报
     */
    fun customEvent(customInfo: HashMap<String, Any>, customEventId: Int) {
        // This writes into the caller's own map, replacing any eventType already there, so the
        // caller's map is changed after the call.
        customInfo.put("eventType", customEventId)
        // enqueue returns at once and the request runs in the background, so customEvent gives the
        // caller no result or error.
        HttpRequestManger.apiService.customEvent(
            RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),
                customInfo.toJson()
            )
        ).enqueue(object : Callback<ApiResponse<String?>> {
            override fun onResponse(
                call: Call<ApiResponse<String?>>,
                response: Response<ApiResponse<String?>>
            ) {
                // The body is read but not used, so the server's answer has no effect on the app.
                response.body()
            }

            // Network and conversion failures are only printed to the log, and the event is not
            // retried.
            override fun onFailure(call: Call<ApiResponse<String?>>, t: Throwable) {
                (t as java.lang.Throwable).printStackTrace()
            }
        })

    }

    /**
     *  事件类型
     */
    enum class EventType(val type: Int) {
        /**
         * 首页进入
         */
        ENTER_APP(0),

        /**
         * 健康知识点击
         */
        HEALTH_KNOWLEDGE_CLICK(19),

        /**
         * 推送文章点击
         */
        PUSH_ESSAY_CLICK(24),

        /**
         * 推送通知点击
         */
        PUSH_NOTIFICATION_CLICK(31),

        /**
         * 签到分享
         */
        CLOCK_IN_SHARE(32),

        /**
         * 数据报告分享
         */
        DATA_REPORT_SHARE(33),

        /**
         * sos按钮点击
         */
        SOS_BTN_CLICK(34),

        /**
         * 积分兑换
         */
        REWARD_POINTS(36),

        /**
         * 【首页】服务-立即预约
         */
        HOME_SERVICE_SIGN_UP(37),

        /**
         * 【首页】健检服务
         */
        HEALTH_CHECK_SERVICE(38),

        /**
         * 【首页】健检报告
         */
        HEALTH_CHECK_REPORT(39),

        /**
         * 【首页】服务
         */
        HOME_SERVICE(40),

        /**
         * 【医生】健康咨询
         */
        DOCTOR_CONSULT(41),

        /**
         * 【关注】家人活跃
         */
        FAMILY_ACTIVE(47),

        /**
         * 【关注】步数排行榜
         */
        STEP_RANK(48),

        /**
         * 【数字分身】健康视频学习
         */
        HEALTH_VIDEO_STUDY(49),

        /**
         * 【数字分身】健康日报分享成功
         */
        HEALTH_DAILY_REPORT_SHARE_SUCCESS(50),

        /**
         * 【数字分身】手册碎片化演示
         */
        MANUAL_VIDEO_STUDY(51),

        /**
         * 【首页】服务-banner
         */
        ACTIVITY_BANNER_CLICK(52),

        /**
         * 扫码添加亲情账户（详情展示页扫码按钮点击）
         */
        ADD_RELATIVE_BY_QR_CODE(53),

        /**
         * 亲情码添加亲情账户（详情展示页亲情码按钮点击）
         */
        ADD_RELATIVE_BY_KIN_CODE(54),

        /**
         * 发送邀请（被提邀请人）
         */
        INVITE_RELATIVE(55),

        /**
         * 申请绑定（主动申请人）
         */
        APPLY_RELATIVE(56),

        /**
         * 切换亲人（详情展示页切换亲人按钮展示若存在更多账号）
         *
         */
        SWITCH_RELATIVE(57),

        /**
         * 用药提醒（点击【我已用药】按钮）
         *
         */
        MEDICAL_REMIND_RECORD(58),

        /**
         * 问题助手需要帮助（手动上报）
         *
         */
        HOME_SECURITY_NEED_HELP(59),

        /**
         * 问题助手不需要帮助（手动上报）
         *
         */
        HOME_SECURITY_NOT_HELP(60),
    }
}
