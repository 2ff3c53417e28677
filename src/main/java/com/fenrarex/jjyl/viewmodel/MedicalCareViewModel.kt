/*
 * Exposes medical-care, health-check and home-page server calls to screens through observable
 * result fields. Each public method wraps one API call in the base class's request helper and
 * routes its outcome into one dedicated MutableLiveData typed with ResultState, so a screen
 * observes a field and then calls the matching method. Arguments reach the server in four ways:
 * passed straight to the API method, as a caller-built RequestBody, as a JSON body built here from
 * a map, or as a multipart part. Calls are independent of each other and need no order.
 */
package com.fenrarex.jjyl.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.request
import com.torsavik.comment.ext.util.toJson
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.entity.HomeActivityBannerEntity
import com.fenrarex.jjyl.entity.PersonalInfoEntity
import com.fenrarex.jjyl.entity.SystemNotificationEntity
import com.fenrarex.jjyl.entity.medicalcare.DoctorInfoEntity
import com.fenrarex.jjyl.entity.medicalcare.DoctorServiceEntity
import com.fenrarex.jjyl.entity.medicalcare.FamilyMemberEntity
import com.fenrarex.jjyl.entity.medicalcare.HealthCheckReportEntity
import com.fenrarex.jjyl.entity.medicalcare.HealthCheckReserveHistoryEntity
import com.fenrarex.jjyl.entity.medicalcare.HeathCheckReserveTimeLimitedEntity
import com.fenrarex.jjyl.entity.medicalcare.PersonalHealthInfoEntity
import com.fenrarex.jjyl.entity.medicalcare.SignAgreementHistoryEntity
import com.fenrarex.jjyl.entity.medicalcare.SignProjectEntity
import com.fenrarex.jjyl.repository.request.HttpRequestManger
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Every field below is written only by its paired method, so a screen observing several fields
 * sees each reply separately, and a repeated call writes into the same field again.
 */
class MedicalCareViewModel : BaseViewModel() {

    //获取签约成员数据
    val mDoctorServiceModel = MutableLiveData<ResultState<DoctorServiceEntity>>()

    //获取签约项目列表
    val mSignProjectListModel = MutableLiveData<ResultState<MutableList<SignProjectEntity>>>()

    //获取签约项目详情
    val mSignProjectSingleModel = MutableLiveData<ResultState<SignProjectEntity>>()

    //获取医管团队人员数据
    val mDoctorInfoModel = MutableLiveData<ResultState<DoctorInfoEntity>>()

    //获取签约历史列表
    val mSignAgreementHistory = MutableLiveData<ResultState<SignAgreementHistoryEntity>>()

    //获取当前监护人的被监护人信息
    val mMemberByUserId = MutableLiveData<ResultState<FamilyMemberEntity>>()

    //签约
    val mAddSignAgreement = MutableLiveData<ResultState<String>>()

    //取消签约
    val mCancelSignAgreement = MutableLiveData<ResultState<String>>()

    //检查自己有没有以及监护人有没有签约
    val mCheckSign = MutableLiveData<ResultState<Int>>()

    //预约体检
    val mReserveHealthCheck = MutableLiveData<ResultState<String>>()

    //获取体检预约历史
    val mHealthCheckReserveHistory = MutableLiveData<ResultState<HealthCheckReserveHistoryEntity>>()

    //取消体检预约
    val mCancelHealthCheckReserve = MutableLiveData<ResultState<String>>()

    //某一个月预约人数
    val mReservedPeopleByMonth = MutableLiveData<ResultState<MutableList<HeathCheckReserveTimeLimitedEntity>>>()

    // 体检报告
    val mHealthCheckReport = MutableLiveData<ResultState<HealthCheckReportEntity>>()

    // 体检报告历史
    val mHealthCheckReportHistory = MutableLiveData<ResultState<MutableList<HealthCheckReportEntity>>>()

    //获取个人身体健康信息
    val mPersonalHealthInfo = MutableLiveData<ResultState<PersonalHealthInfoEntity>>()

    //获取未读消息数量
    val mUnreadMessageCount = MutableLiveData<ResultState<Int>>()

    //获取首页实时动态
    val mHomePageNotifications = MutableLiveData<ResultState<MutableList<SystemNotificationEntity.Record>>>()
    // 当前活动
    val mHomeActivityBanner = MutableLiveData<ResultState<HomeActivityBannerEntity>>()

    /**
     * Filled by getImgByType with a String result, always without a loading indicator.
     */
    val mImgType = MutableLiveData<ResultState<String>>()

    //获取用户信息
    val mUserInfo = MutableLiveData<ResultState<PersonalInfoEntity>>()

    //上传图片
    val mUploadImg = MutableLiveData<ResultState<String>>()
    //检查响应处理
    val mCheckResponseProcess = MutableLiveData<ResultState<String>>()
    /**
     * 获取签约成员数据
     */
    fun getDoctorService(userId: String, showLoading: Boolean = true) {
        // Like most methods here, it passes a lambda rather than a finished call, so the API is
        // only invoked when request runs the block, and showLoading is forwarded unchanged to
        // request.
        request({ HttpRequestManger.apiServiceForMedicalCare.sureSignList(userId) }, mDoctorServiceModel, showLoading)
    }

    /**
     * 获取签约项目列表
     */
    fun getSignProjectList(userId: String, showLoading: Boolean = true) {
        request({ HttpRequestManger.apiServiceForMedicalCare.getSignProjectList(userId) }, mSignProjectListModel, showLoading)
    }

    /**
     * 获取签约项目详情
     */
    fun getSignProjectSingle(id: Int, showLoading: Boolean = true) {
        // The project id goes to the medical-care service as is; the reply lands in
        // mSignProjectSingleModel, separate from the list field, so a detail load does not replace
        // the list.
        request({ HttpRequestManger.apiServiceForMedicalCare.getSignProjectSingle(id) }, mSignProjectSingleModel, showLoading)
    }

    /**
     * 获取医管团队人员数据
     */
    fun getDoctorList(teamId: Int, showLoading: Boolean = true) {
        request({ HttpRequestManger.apiServiceForMedicalCare.getDoctorList(teamId) }, mDoctorInfoModel, showLoading)
    }

    /**
     * 签约项目
     */
    fun addSignAgreement(body:RequestBody, showLoading: Boolean = true) {
        // The caller must build and encode the body itself; nothing here checks or adds fields to
        // it.
        request({ HttpRequestManger.apiServiceForMedicalCare.addSignAgreement(body) }, mAddSignAgreement, showLoading)
    }

    /**
     * 取消签约
     */
    fun cancelSignAgreement(userId: String, id: Int, showLoading: Boolean = true) {
        // Both the user id and the agreement id are needed to identify the agreement to cancel.
        request({ HttpRequestManger.apiServiceForMedicalCare.cancelSignAgreement(userId,id) }, mCancelSignAgreement, showLoading)
    }

    /**
     * 获取签约历史列表
     */
    fun getSignAgreementHistory(userId: String, pageNum: Int, pageSize: Int, showLoading: Boolean = true) {
        // The page arguments travel as a JSON body rather than as separate parameters, e.g. userId
        // "u1", pageNum 1, pageSize 10 becomes one object with those three keys; key order follows
        // HashMap and is not fixed.
        val map = hashMapOf<String, Any>()
        map["userId"] = userId
        map["pageNum"] = pageNum
        map["pageSize"] = pageSize
        request(
            {
                // The body is built inside the lambda, so serialization happens when request runs
                // the block, using the map captured above, which is not changed after this point.
                val body = RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"), map.toJson()
                )
                HttpRequestManger.apiServiceForMedicalCare.getSignAgreementHistory(body)
            },
            mSignAgreementHistory,
            showLoading
        )
    }

    /**
     * 预约体检
     */
    fun reserveHealthCheck(
        userId: String,
        rezCardId: String,
        rezName: String,
        rezPhone: String,
        rezTime: String,
        type: Int,
        showLoading: Boolean = true
    ) {
        // All six booking fields are required non-null Strings or an Int, so the JSON always
        // carries every key; type stays a number in the JSON, not a string.
        val map = hashMapOf<String, Any>()
        map["userId"] = userId
        map["rezCardId"] = rezCardId
        map["rezName"] = rezName
        map["rezPhone"] = rezPhone
        map["rezTime"] = rezTime
        map["type"] = type
        request(
            {
                val body = RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"), map.toJson()
                )
                HttpRequestManger.apiServiceForMedicalCare.reserveHealthCheck(body)
            },
            mReserveHealthCheck,
            showLoading
        )
    }

    /**
     * 获取体检预约历史
     */
    fun getHealthCheckReserveHistory(userId: String, pageNum: Int, pageSize: Int, showLoading: Boolean = true) {
        // Same paging body shape as getSignAgreementHistory, but sent to the health-check reserve
        // history call and delivered to its own field.
        val map = hashMapOf<String, Any>()
        map["userId"] = userId
        map["pageNum"] = pageNum
        map["pageSize"] = pageSize
        request(
            {
                val body = RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"), map.toJson()
                )
                HttpRequestManger.apiServiceForMedicalCare.getHealthCheckReserveHistory(body)
            },
            mHealthCheckReserveHistory,
            showLoading
        )
    }

    /**
     * 某一个月预约人数
     */
    fun getReservedPeopleByMonth(time: String, showLoading: Boolean = true) {
        // The month is passed as the raw String the caller supplies; no format is checked here.
        request({ HttpRequestManger.apiServiceForMedicalCare.getReservedPeopleByMonth(time) }, mReservedPeopleByMonth, showLoading)
    }


    /**
     * 获取体检报告
     */
    fun getHealthCheckReport(userId: String, id: Long?, showLoading: Boolean = true) {
        // id is nullable and is forwarded as is, so a null id still makes the call.
        request({ HttpRequestManger.apiServiceForMedicalCare.getHealthCheckReport(userId, id) }, mHealthCheckReport, showLoading)
    }

    /**
     * 获取体检报告历史
     */
    fun getHealthCheckReportHistory(userId: String, showLoading: Boolean = true) {
        // The reply is a list, unlike getHealthCheckReport, which fills a single-report field.
        request({ HttpRequestManger.apiServiceForMedicalCare.getHealthCheckReportHistory(userId) }, mHealthCheckReportHistory, showLoading)
    }

    /**
     * 获取个人健康信息
     */
    fun getPersonalHealthInfo(userId: String, showLoading: Boolean = true) {
        request({ HttpRequestManger.apiServiceForMedicalCare.getPersonalHealthInfo(userId) }, mPersonalHealthInfo, showLoading)
    }


    /**
     * 获取被监护人信息
     */
    fun getMemberByUserId(userId: String, showLoading: Boolean = true) {
        request({ HttpRequestManger.apiServiceForMedicalCare.getMemberByUserId(userId) }, mMemberByUserId, showLoading)
    }

    /**
     * 获取未读消息数量
     */
    fun getUnreadMessageCount(userId: String, showLoading: Boolean = true) {
        // This and the other apiService calls use the general service, not
        // apiServiceForMedicalCare.
        request({ HttpRequestManger.apiService.getUnreadMessageCount(userId) }, mUnreadMessageCount, showLoading)
    }

    /**
     * 获取主页活动列表
     */
    fun getHomeActivityBannerList( showLoading: Boolean = true) {
        // Takes no filter argument; the whole reply goes to mHomeActivityBanner.
        request({ HttpRequestManger.apiService.getHomeActivityBannerList() }, mHomeActivityBanner,  showLoading)
    }
    /**
     * 获取图片链接
     */
    fun getImgByType( type:Int) {
        // The loading flag is fixed to false and cannot be overridden by the caller.
        request({ HttpRequestManger.apiService.getImgByType(type) }, mImgType, false)
    }

    /**
     * 上传图片
     */
    fun uploadImg( file: MultipartBody.Part, showLoading: Boolean = true) {
        // The caller supplies an already-built multipart part; its file name and media type are
        // set by the caller.
        request({ HttpRequestManger.apiServiceForMedicalCare.uploadImg(file) }, mUploadImg, showLoading)
    }


    /**
     * 取消体检预约
     */
    fun cancelHealthCheckReserve(userId: String, id: Int, showLoading: Boolean = true) {
        // Cancellation sends userId and the booking id in a JSON body, e.g. userId "u1", id 5
        // gives an object with keys userId and id.
        val map = hashMapOf<String, Any>()
        map["userId"] = userId
        map["id"] = id
        request(
            {
                val body = RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"), map.toJson()
                )
                HttpRequestManger.apiServiceForMedicalCare.cancelHealthCheckReserve(body)
            },
            mCancelHealthCheckReserve,
            showLoading
        )
    }

    /**
     * 获取用户信息
     */
    fun getByUserId(userId: String){
        // The loading indicator is always requested here, with no parameter to turn it off.
        request({ HttpRequestManger.apiService.getByUserId(userId) }, mUserInfo, true)
    }

    /**
     * 检查自己有没有以及监护人有没有签约
     */
    fun checkSign(userId: String, showLoading: Boolean = true){
        // The Int result arrives in mCheckSign; its meaning is decided by the server and not
        // interpreted here.
        request({ HttpRequestManger.apiServiceForMedicalCare.checkSign(userId) }, mCheckSign, showLoading)
    }

    /**
     * 获取首页实时动态
     */
    fun getHomePageNotifications( userId:String){
        // Runs silently, with the loading flag fixed to false.
        request({ HttpRequestManger.apiService.getHomePageNotifications(userId) }, mHomePageNotifications, false)
    }

    /**
     * 检查响应处理
     */
    fun checkResponseProcess( userId:String){
        // Always shows loading, with the String result delivered to mCheckResponseProcess.
        request({ HttpRequestManger.apiService.checkResponseProcess(userId) }, mCheckResponseProcess, true)
    }
}
