/*
 * Loads and submits home-service data (service lists, packages and combos, relatives, orders and
 * their cancellation, history, comments and organizations) for screens that observe the results.
 * Each operation pairs a MutableLiveData holding a ResultState with a method that hands three
 * things to the imported request helper: a lambda wrapping one
 * HttpRequestManger.apiServiceFoHomeService call, that LiveData and a showLoading flag. Loaders
 * that post data turn a caller-built map into a JSON RequestBody, while the rest pass ids straight
 * through. Two LiveData fields are shared by more than one loader, so their observers receive
 * results from whichever loader filled them.
 */
package com.fenrarex.jjyl.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.request
import com.torsavik.comment.ext.util.toJson
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.entity.homeservice.HomeServiceCancelReasonEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServiceComboEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServiceComboListEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServiceEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServiceHistoryEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServiceOrderCommentEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServiceOrderInfoEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServiceOrganEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServiceOrganInfoEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServicePackageListEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServiceRelativeDetailsEntity
import com.fenrarex.jjyl.entity.homeservice.HomeServiceWorkOrderInfoEntity
import com.fenrarex.jjyl.repository.request.HttpRequestManger
import okhttp3.MediaType
import okhttp3.RequestBody
import java.util.HashMap

/**
 * 功能：家政服务
 */

class HomeServiceViewModel : BaseViewModel() {
    /**
     * The API call is passed as a lambda rather than its result, so it runs only when request
     * invokes it. As with most loaders here, showLoading defaults to true.
     */
    val mHomeService = MutableLiveData<ResultState<HomeServiceEntity>>()
    fun getHomeServiceList(showLoading:Boolean = true,){
        request({HttpRequestManger.apiServiceFoHomeService.getHomeServiceList()},mHomeService,showLoading)
    }

    val mAssociatedOrNot = MutableLiveData<ResultState<Int>>()
    /**
     * Both id and userId go to the API unchanged, and the Int result is passed on without
     * interpretation.
     */
    fun getAssociatedOrNot(id:Int,userId:String,showLoading:Boolean = true){
        request({HttpRequestManger.apiServiceFoHomeService.getAssociatedOrNot(id,userId)},mAssociatedOrNot,showLoading)
    }

    val mServicePackageList = MutableLiveData<ResultState<HomeServicePackageListEntity>>()
    fun selectServicePackageList(mBody: HashMap<String, Any>,showLoading:Boolean = true){
        // The map is serialized with toJson and wrapped as an application/json UTF-8 body. Every
        // map-taking loader below builds its body the same way, so a change to the content type
        // must be repeated in each.
        request({HttpRequestManger.apiServiceFoHomeService.selectServicePackageList(
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), mBody.toJson())
        )},mServicePackageList,showLoading)
    }

    val mHomeServiceComboList = MutableLiveData<ResultState<HomeServiceComboListEntity>>()
    /**
     * showLoading defaults to false here, as it does in both history loaders, so callers must pass
     * true explicitly to get the loading flag.
     */
    fun getHomeServiceComboList(mBody: HashMap<String, Any>,showLoading:Boolean = false){
        request({HttpRequestManger.apiServiceFoHomeService.getHomeServiceComboList(
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), mBody.toJson())
        )},mHomeServiceComboList,showLoading)
    }

    val mHomeServiceComboDetails = MutableLiveData<ResultState<HomeServiceComboEntity>>()
    fun getHomeServiceComboDetails(id:Int,showLoading:Boolean = true){
        request({HttpRequestManger.apiServiceFoHomeService.getHomeServiceComboDetails(id)},mHomeServiceComboDetails,showLoading)
    }

    val mKinUserInfo = MutableLiveData<ResultState<HomeServiceRelativeDetailsEntity>>()
    fun getKinUserInfo(userId:String,showLoading:Boolean = true){
        request({HttpRequestManger.apiServiceFoHomeService.getKinUserInfo(userId)},mKinUserInfo,showLoading)
    }

    /**
     * The result type is a plain String, and this loader only forwards what the API returns.
     */
    val mAddHomeServiceOrder = MutableLiveData<ResultState<String>>()
    fun addHomeServiceOrder(mBody: HashMap<String, Any>,showLoading:Boolean = true){
        request({HttpRequestManger.apiServiceFoHomeService.addHomeServiceOrder(
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), mBody.toJson())
        )},mAddHomeServiceOrder,showLoading)
    }

    val mHomeServiceOrderInfo = MutableLiveData<ResultState<HomeServiceOrderInfoEntity>>()
    fun getHomeServiceOrderInfo(orderId:String,showLoading:Boolean = true){
        request({HttpRequestManger.apiServiceFoHomeService.getHomeServiceOrderInfo(orderId)},mHomeServiceOrderInfo,showLoading)
    }

    val mHomeServiceWorkOrderInfo = MutableLiveData<ResultState<HomeServiceWorkOrderInfoEntity>>()
    /**
     * This loader takes Map<String, Any?> instead of HashMap<String, Any>, so callers may put null
     * values in the body. How those nulls appear in the JSON depends on toJson.
     */
    fun getHomeServiceOrderInfoForWorkOrder(mBody: Map<String, Any?>,showLoading:Boolean = true){
        request({HttpRequestManger.apiServiceFoHomeService.getHomeServiceOrderInfoForWorkOrder(
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), mBody.toJson())
        )},mHomeServiceWorkOrderInfo,showLoading)
    }

    val mCancelHomeServiceOrder = MutableLiveData<ResultState<String>>()
    fun cancelHomeServiceOrder(mBody: HashMap<String, Any>,showLoading:Boolean = true){
        request({HttpRequestManger.apiServiceFoHomeService.cancelHomeServiceOrder(
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), mBody.toJson())
        )},mCancelHomeServiceOrder,showLoading)
    }

    val mCancelHomeServiceReason = MutableLiveData<ResultState<HomeServiceCancelReasonEntity>>()
    fun cancelHomeServiceReason(showLoading:Boolean = true){
        request({HttpRequestManger.apiServiceFoHomeService.cancelHomeServiceReason()},mCancelHomeServiceReason,showLoading)
    }

    /**
     * Both getHomeServiceHistory and getHomeServiceHistoryForWorkOrder write into this field, and
     * nothing in the value shows which call produced it.
     */
    val mHomeServiceHistory = MutableLiveData<ResultState<HomeServiceHistoryEntity>>()
    fun getHomeServiceHistory(mBody: HashMap<String, Any>,showLoading:Boolean = false){
        request({HttpRequestManger.apiServiceFoHomeService.getHomeServiceHistory(
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), mBody.toJson())
        )},mHomeServiceHistory,showLoading)
    }

    /**
     * This loader has no LiveData of its own and reports into mHomeServiceHistory. A screen that
     * starts both history loaders on one ViewModel cannot tell their results apart.
     */
    fun getHomeServiceHistoryForWorkOrder(mBody: HashMap<String, Any>,showLoading:Boolean = false){
        request({HttpRequestManger.apiServiceFoHomeService.getHomeServiceHistoryForWorkOrder(
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), mBody.toJson())
        )},mHomeServiceHistory,showLoading)
    }

    val mCommentOrder = MutableLiveData<ResultState<String>>()
    fun commentHomeServiceOrder(mBody: HashMap<String, Any>,showLoading:Boolean = true){
        request({HttpRequestManger.apiServiceFoHomeService.commentHomeServiceOrder(
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), mBody.toJson())
        )},mCommentOrder,showLoading)
    }

    /**
     * Three loaders share this field: order comments, combo comments and organization combo
     * comments. Any of them replaces what an observer last saw here.
     */
    val mOrderCommentList = MutableLiveData<ResultState<HomeServiceOrderCommentEntity>>()
    fun getHomeServiceOrderCommentList(mBody: HashMap<String, Any>,showLoading:Boolean = true){
        request({HttpRequestManger.apiServiceFoHomeService.getHomeServiceOrderCommentList(
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), mBody.toJson())
        )},mOrderCommentList,showLoading)
    }

    /**
     * Combo comments are reported through mOrderCommentList, the same field that order comments
     * use.
     */
    fun getHomeServiceComboCommentList(mBody: HashMap<String, Any>,showLoading:Boolean = true){
        request({HttpRequestManger.apiServiceFoHomeService.getHomeServiceComboCommentList(
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), mBody.toJson())
        )},mOrderCommentList,showLoading)
    }

    /**
     * The result is a MutableList of organization entities, and its element type is the same as
     * the single-organization detail below.
     */
    val mHomeServiceOrganList = MutableLiveData<ResultState<MutableList<HomeServiceOrganEntity>>>()
    fun getHomeServiceOrganList(showLoading:Boolean = true){
        request({HttpRequestManger.apiServiceFoHomeService.getHomeServiceOrganList()},mHomeServiceOrganList,showLoading)
    }

    val mHomeServiceOrganDetail = MutableLiveData<ResultState<HomeServiceOrganEntity>>()
    /**
     * The same sysId is used by both the detail and the info loader, but the two hit different
     * endpoints and yield different entity types.
     */
    fun getHomeServiceOrganDetail(sysId:Int,showLoading:Boolean = true){
        request({HttpRequestManger.apiServiceFoHomeService.getHomeServiceOrganDetail(sysId)},mHomeServiceOrganDetail,showLoading)
    }
    val mHomeServiceOrganInfo = MutableLiveData<ResultState<HomeServiceOrganInfoEntity>>()
    fun getHomeServiceOrganInfo(sysId:Int,showLoading:Boolean = true){
        request({HttpRequestManger.apiServiceFoHomeService.getHomeServiceOrganInfo(sysId)},mHomeServiceOrganInfo,showLoading)
    }
    /**
     * The API call receives pageNumber before pageSize, the reverse of this method's parameter
     * order. Positional callers must therefore match this signature, not the endpoint's, and named
     * arguments avoid mixing them up. The results also land in the shared mOrderCommentList.
     */
    fun getHomeServiceOrganComboCommentList(sysId: Int,pageSize:Int,pageNumber:Int,showLoading:Boolean = true,){
        request({HttpRequestManger.apiServiceFoHomeService.getHomeServiceOrganComboCommentList(sysId,pageNumber, pageSize)},mOrderCommentList,showLoading)
    }
}
