/*
 * Exposes one LiveData of ResultState per server call for user profile, app version, service
 * hotline, reward points and response-process screens. Each fetch method builds a call on
 * HttpRequestManger's apiService, or apiServiceForMedicalCare for reward points. It hands that
 * call, its LiveData and a loading flag to request, so screens observe the LiveData rather than
 * take a return value. logout makes no network call and posts straight to the LiveData it shares
 * with updateUserInfo. Two methods serialize a map into a JSON body before sending.
 */
package com.fenrarex.jjyl.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.request
import com.torsavik.comment.ext.util.toJson
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.entity.CheckAppUpdateEntity
import com.fenrarex.jjyl.entity.PersonalInfoEntity
import com.fenrarex.jjyl.entity.responseprocess.ResponseHandlerEntity
import com.fenrarex.jjyl.entity.responseprocess.ResponseProcessDetailsEntity
import com.fenrarex.jjyl.entity.responseprocess.ResponseProcessEventEntity
import com.fenrarex.jjyl.repository.request.HttpRequestManger
import com.fenrarex.jjyl.ui.mine.ServiceCareLineActivity
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class MineViewModel : BaseViewModel() {

    /**
     * Both logout and updateUserInfo write here, so a Success alone does not say which of the two
     * posted it.
     */
    val mMineViewModel: MutableLiveData<ResultState<String?>> = MutableLiveData()
    /**
     * logout posts show-dialog, then a Success with an empty string, then dismiss-dialog. It uses
     * postValue, so it may be called off the main thread.
     */
    fun logout() {
        loadingChange.showDialog.postValue("")
        mMineViewModel.postValue(ResultState.Success(""))
        loadingChange.dismissDialog.postValue(false)

    }

    val mUserInfoViewModel: MutableLiveData<ResultState<PersonalInfoEntity?>> =
        MutableLiveData()

    //更新个人信息
    fun updateUserInfo(map: HashMap<String, Any>, file: MultipartBody.Part) {
        // The map fields and the file part go in one call, and the result lands in mMineViewModel
        // rather than mUserInfoViewModel.
        request(
            { HttpRequestManger.apiService.update(map, file) },
            mMineViewModel, true
        )
    }

    //通过id获取个人信息
    fun getByUserId(userId: String) {
        request({ HttpRequestManger.apiService.getByUserId(userId) }, mUserInfoViewModel, true)
    }

    val mCheckVersionViewModel: MutableLiveData<ResultState<CheckAppUpdateEntity>> =
        MutableLiveData()

    /**
     * The version string is sent with a fixed second argument of 0. Unlike most of the other
     * LiveData here, this one's ResultState type is non-null.
     */
    fun checkVersion(version: String) {
        request(
            { HttpRequestManger.apiService.checkVersion(version, 0) },
            mCheckVersionViewModel,
            true
        )
    }

    /**
     * 获取服务热线
     */
    val mCareLines: MutableLiveData<ResultState<ServiceCareLineActivity.ServiceHotlines?>> =
        MutableLiveData()

    fun getCarelines() {
        request({ HttpRequestManger.apiService.getCarelineList() }, mCareLines, true)
    }

    /**
     * 获取奖励总积分
     */
    val mRewardTotalPoints: MutableLiveData<ResultState<String?>> = MutableLiveData()
    /**
     * showLoading defaults to true, the value most calls here hardcode. Passing false gives the
     * same flag getResponseProcessEvents uses.
     */
    fun getRewardTotalPoints(userId: String, showLoading: Boolean = true) {
        request(
            { HttpRequestManger.apiServiceForMedicalCare.getRewardTotalPoints(userId) },
            mRewardTotalPoints,
            showLoading
        )
    }

    /**
     * 获取响应流程详情
     */
    val mResponseProcessDetails: MutableLiveData<ResultState<ResponseProcessDetailsEntity?>> =
        MutableLiveData()

    fun getResponseProcessDetails(userId: String) {
        request(
            { HttpRequestManger.apiService.getResponseProcessDetails(userId) },
            mResponseProcessDetails,
            true
        )
    }

    /**
     * 更新响应流程详情
     */
    val mUpdateResponseProcessDetails: MutableLiveData<ResultState<String?>> = MutableLiveData()
    fun updateResponseProcessDetails(map: HashMap<String, Any>) {
        request(
            {
                // The body is built inside the block, so the JSON reflects the map as it stands
                // when request runs the block. OkHttp encodes the string with the charset named in
                // the media type.
                val body = RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"),
                    map.toJson()
                )
                HttpRequestManger.apiService.updateResponseProcessDetails(body)
            },
            mUpdateResponseProcessDetails,
            true
        )
    }

    /**
     * 检测响应流程情况
     */
    val mCheckResponseProcess: MutableLiveData<ResultState<String?>> = MutableLiveData()
    fun checkResponseProcess(userId: String) {
        request(
            { HttpRequestManger.apiService.checkResponseProcess(userId) },
            mCheckResponseProcess,
            true
        )
    }

    val mResponseProcessEvents: MutableLiveData<ResultState<MutableList<ResponseProcessEventEntity>?>> =
        MutableLiveData()

    /**
     * 获取响应流程事件列表
     */
    fun getResponseProcessEvents() {
        // This is the only call in the class that passes false as the loading flag.
        request(
            { HttpRequestManger.apiService.getResponseProcessEvents() },
            mResponseProcessEvents,
            false
        )
    }

    /**
     * 检测流程事件处理详情
     */
    val mResponseProcessCheckHandler: MutableLiveData<ResultState<ResponseHandlerEntity?>> =
        MutableLiveData()

    fun checkResponseProcessHandler(map: HashMap<String, Any>) {
        request(
            {
                // This builds the body the same way as updateResponseProcessDetails, so a change
                // to the content type must be made in both.
                val body = RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"),
                    map.toJson()
                )
                HttpRequestManger.apiService.checkResponseProcessHandler(body)
            },
            mResponseProcessCheckHandler,
            true
        )
    }

}
