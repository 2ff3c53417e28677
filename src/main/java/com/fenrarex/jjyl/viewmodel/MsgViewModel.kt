/*
 * Sends risk-event and system-notice requests through HttpRequestManger.apiService using the base
 * request helper. Each method writes its result into its own LiveData field for observers. The
 * list, update and mark-read calls serialize a map into a UTF-8 JSON request body, while the
 * detail and notice-list calls pass their arguments straight to the service. No state is shared
 * between calls apart from these LiveData fields, and no call order is required.
 */
package com.fenrarex.jjyl.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.request
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.toJson
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.entity.RiskEventListEntity
import com.fenrarex.jjyl.entity.SystemNotificationEntity
import com.fenrarex.jjyl.repository.request.HttpRequestManger
import okhttp3.MediaType
import okhttp3.RequestBody

class MsgViewModel : BaseViewModel() {

    /**
     * Receives one page of the risk-event list, so each call replaces the previous page's result.
     */
    val mRiskEvent: MutableLiveData<ResultState<RiskEventListEntity>> = MutableLiveData()

    /**
     * Receives the result of updateRiskEventStates.
     */
    val mUpdateRiskEventState: MutableLiveData<ResultState<String>> = MutableLiveData()

    val mRiskEventDetails: MutableLiveData<ResultState<RiskEventListEntity.RiskEvent>> =
        MutableLiveData()

    val mSystemNotifications: MutableLiveData<ResultState<SystemNotificationEntity>> =
        MutableLiveData()
    val mReadSystemNotification: MutableLiveData<ResultState<Any>> =
        MutableLiveData()

    /**
     * 查询风险事件签收列表
     */
    fun selectRiskEventListByUserId(
        userId: String,
        pageNum: Int,
        pageSize: Int,
        riskEventType: Int? = null,
        isShowDialog: Boolean = false
    ) {
        val map = hashMapOf<String, Any>()
        map["userId"] = userId
        map["pageNum"] = pageNum
        map["pageSize"] = pageSize
        // handleId comes from the "NotSaveSpKey" preference store's "userId" entry, defaulting to
        // "" when absent, independent of the userId argument.
        map["handleId"] = "NotSaveSpKey".getSpValue("userId", "")
        // The key is added only when a type is given, so a null riskEventType leaves it out of the
        // JSON instead of sending null.
        riskEventType?.let { map["riskEventType"] = it as Any }
        // The third argument is the isShowLoading flag of request, passed by position after the
        // named resultState.
        request(
            block = {
                HttpRequestManger.apiService.selectRiskEventListByUserId(
                    RequestBody.create(
                        MediaType.parse("application/json;charset=UTF-8"),
                        map.toJson()
                    )
                )
            },
            resultState = mRiskEvent, isShowDialog
        )
    }

    /**
     * 风险事件状态修改
     */
    fun updateRiskEventStates(
        userId: String,
        processStatus: Int,
        riskId: Long,
        superiorHelp: Int,
        eventSource: String?,
        isShowDialog: Boolean = false
    ) {
        val map = hashMapOf<String, Any>()
        map["processStatus"] = processStatus
        map["riskId"] = riskId
        map["userId"] = userId
        // 上级帮扶状态
        map["superiorHelp"] = superiorHelp
        // The key is always present: null or blank input such as "  " is sent as "", and any other
        // value is sent as is.
        map["eventSource"] = if(!eventSource.isNullOrBlank()) eventSource else ""
        request(
            block = {
                HttpRequestManger.apiService.updateRiskEventStates(
                    RequestBody.create(
                        MediaType.parse("application/json;charset=UTF-8"),
                        map.toJson()
                    )
                )
            },
            resultState = mUpdateRiskEventState, isShowDialog
        )
    }

    /**
     * 待处理风险事件详情
     */
    fun getRiskEventDetails(riskId: Long, eventSource: String) {
        // Loading display is forced on for details.
        request(
            block = {
                HttpRequestManger.apiService.getRiskEventDetails(riskId, eventSource)
            },
            resultState = mRiskEventDetails, true
        )
    }

    /**
     * 获取系统公告列表
     */
    fun getSystemNotifications(userId: String, pageNum: Int, pageSize: Int) {
        request(
            block = {
                HttpRequestManger.apiService.getSystemNotifications(
                    userId, pageNum, pageSize
                )
            },
            resultState = mSystemNotifications, true
        )
    }

    /**
     * 系统公告已读
     */
    fun readSystemNotification(mBody:HashMap<String, Any>) {
        // The caller's map is serialized unchanged, with no keys added, and no loading indicator
        // is shown.
        request(
            block = {
                HttpRequestManger.apiService.readSystemNotification(
                    RequestBody.create(
                        MediaType.parse("application/json;charset=UTF-8"),
                        mBody.toJson()
                    )
                )
            },
            resultState = mReadSystemNotification, isShowLoading = false
        )
    }

}
