/*
 * Each public method wraps one HTTP API call: it builds a lambda calling
 * HttpRequestManger.apiService and hands it to the base request helper together with the
 * MutableLiveData field for that endpoint, whose ResultState type carries the outcome. Screens
 * observe the fields and trigger the methods, and repeat calls feed the same field.
 */
package com.fenrarex.jjyl.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.download.DownloadResultState
import com.torsavik.comment.ext.request
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.entity.CheckAppUpdateEntity
import com.fenrarex.jjyl.entity.ClockInDaysEntity
import com.fenrarex.jjyl.repository.request.HttpRequestManger
import okhttp3.RequestBody

class MainViewModel : BaseViewModel() {

    val mMovementViewModel = MutableLiveData<ResultState<String>>()
    val mSleepingTime = MutableLiveData<ResultState<String>>()
    val mUpdateAddress = MutableLiveData<ResultState<String>>()
    val mCustomEvent = MutableLiveData<ResultState<String>>()
    val mHomePage = MutableLiveData<ResultState<String>>()
    val mCheckVersionViewModel = MutableLiveData<ResultState<CheckAppUpdateEntity>>()


    /**
     * Declared var, unlike the other fields; assigning a new instance would leave existing
     * observers attached to the old one.
     */
    var mClockInDaysModule = MutableLiveData<ResultState<ClockInDaysEntity>>()

    var downloadData = MutableLiveData<DownloadResultState>()

    /**
     * 添加运动记录
     * @param body
     */
    fun addMovement(body: RequestBody) {
        // Passes false as the last flag, as the other write calls and getHomePage do; checkVersion
        // and clockDayList pass true.
        request({ HttpRequestManger.apiService.addMovement(body) }, mMovementViewModel, false)
    }

    /**
     * 添加休息时间
     * @param body
     */
    fun addSleepingTime(body: RequestBody) {
        request({ HttpRequestManger.apiService.addSleepingTime(body) }, mSleepingTime, false)
    }

    /**
     * 更新位置信息
     * @param body
     */
    fun updateAddress(body: RequestBody) {
        request({ HttpRequestManger.apiService.updateAddress(body) }, mUpdateAddress, false)
    }

    fun getHomePage() {
        request({ HttpRequestManger.apiService.getHomePage() }, mHomePage, false)
    }


    fun checkVersion(version: String) {
        // The second argument is fixed at 0, so callers supply only the version string.
        request({ HttpRequestManger.apiService.checkVersion(version, 0) }, mCheckVersionViewModel, true)
    }

    /**
     * 打卡天数列表
     * @param body Body
     */
    fun clockDayList(body: RequestBody) {
        request({ HttpRequestManger.apiService.clockDayList(body) }, mClockInDaysModule, true)
    }
}
