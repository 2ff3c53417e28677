/*
 * Exposes the relative (family-link) feature to the UI: each public method starts one call on
 * HttpRequestManger.apiService and hands `request` the LiveData field declared just above it as
 * the place for that call's ResultState. Screens observe the field and call its method. No state
 * is shared between pairs, so the calls can run in any order. Read calls take a user id or kin
 * code; write calls take a map that is serialized to a JSON request body.
 */
package com.fenrarex.jjyl.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.request
import com.torsavik.comment.ext.util.toJson
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.entity.HealthModuleEntity
import com.fenrarex.jjyl.entity.relatives.MyRelativesEntity
import com.fenrarex.jjyl.entity.relatives.RelativesInfoEntity
import com.fenrarex.jjyl.repository.request.HttpRequestManger
import okhttp3.MediaType
import okhttp3.RequestBody
import java.util.HashMap

class RelativesViewModel: BaseViewModel() {
    /**
     * Holds the outcome of getRelativesList as a single MyRelativesEntity, unlike mMyRelatives,
     * which holds a plain list.
     */
    val mMyRelativesList = MutableLiveData<ResultState<MyRelativesEntity>>()
    fun getRelativesList(userId: String){
        request({ HttpRequestManger.apiService.getRelativesList(userId) }, mMyRelativesList, true)
    }
    /**
     * Receives a list of RelativesInfoEntity for the same kind of userId input as
     * mMyRelativesList.
     */
    val mMyRelatives = MutableLiveData<ResultState<List<RelativesInfoEntity>>>()
    fun getMyRelatives(userId: String){
        request({ HttpRequestManger.apiService.getMyRelatives(userId) }, mMyRelatives, true)
    }
    val mMyRelativeCode = MutableLiveData<ResultState<String>>()
    /**
     * The code arrives as a String, which getPhoneByRelativeCode below can take as its kinCode
     * argument.
     */
    fun getRelativeCode(userId: String){
        request({ HttpRequestManger.apiService.getRelativeCode(userId) }, mMyRelativeCode, true)
    }
    /**
     * 根据亲情号获取手机
     */
    val mPhoneByRelativeCode = MutableLiveData<ResultState<String>>()
    fun getPhoneByRelativeCode(kinCode: String){
        request({ HttpRequestManger.apiService.getPhoneByRelativeCode(kinCode) }, mPhoneByRelativeCode, true)
    }
    /**
     * 发送邀请
     */
    val mSendRelativeApply = MutableLiveData<ResultState<Any>>()
    /**
     * Takes a mutable HashMap, while the other write methods accept any read-only Map. The JSON
     * body is built inside the lambda, so toJson runs only when `request` invokes the block.
     */
    fun sendRelativeApply(mBody: HashMap<String, Any>){
        request({ HttpRequestManger.apiService.sendRelativeApply(
            RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),
                mBody.toJson()
            )
        ) }, mSendRelativeApply, true)
    }
    /**
     * 同意邀请
     */
    val mSendRelativeInvitation = MutableLiveData<ResultState<Any>>()
    /**
     * Uses the same JSON wrapping as sendRelativeApply, but the map's values may be null.
     */
    fun sendRelativeInvitation(mBody: Map<String, Any?>){
        request({ HttpRequestManger.apiService.sendRelativeInvitation(
            RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),
                mBody.toJson()
            )
        ) }, mSendRelativeInvitation, true)
    }
    /**
     * 变更亲情信息
     */
    val mUpdateRelativeInfo = MutableLiveData<ResultState<Any>>()
    fun updateRelativeInfo(mBody: Map<String, Any?>){
        request({ HttpRequestManger.apiService.updateRelativeInfo(
            RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),
                mBody.toJson()
            )
        ) }, mUpdateRelativeInfo, true)
    }
    /**
     * 审批添加亲人
     */
    val mApproveRelative = MutableLiveData<ResultState<Any>>()
    fun approveRelative(mBody: Map<String, Any?>){
        request({ HttpRequestManger.apiService.approveRelative(
            RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),
                mBody.toJson()
            )
        ) }, mApproveRelative, true)
    }
    /**
     * 解除亲情关系
     */
    val mCancelRelative = MutableLiveData<ResultState<Any>>()
    /**
     * The request and result are shaped like the other write calls; the result type Any means
     * observers check success rather than read a payload.
     */
    fun cancelRelative(mBody: Map<String, Any?>){
        request({ HttpRequestManger.apiService.cancelRelative(
            RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),
                mBody.toJson()
            )
        ) }, mCancelRelative, true)
    }
    /**
     * 关系列表
     */
    val mRelationshipList = MutableLiveData<ResultState<List<HealthModuleEntity.MBF>>>()
    /**
     * Takes no arguments; the list comes back as HealthModuleEntity.MBF items.
     */
    fun getRelationshipList(){
        request({ HttpRequestManger.apiService.getRelationshipList() }, mRelationshipList, true)
    }
}
