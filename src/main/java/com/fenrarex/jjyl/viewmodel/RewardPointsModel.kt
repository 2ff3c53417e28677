/*
 * Exposes reward-point and clock-in data through one MutableLiveData per endpoint, each holding a
 * ResultState. Every method wraps one HttpRequestManger call in a lambda and passes it, with its
 * matching LiveData, to the shared request helper. Screens observe the fields rather than reading
 * return values. The methods share no other state and need no call order.
 */
package com.fenrarex.jjyl.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.request
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.entity.ClockInDaysEntity
import com.fenrarex.jjyl.entity.RewardPointsQuestEntity
import com.fenrarex.jjyl.entity.RewardPointsQuestHistoryEntity
import com.fenrarex.jjyl.repository.request.HttpRequestManger
import okhttp3.RequestBody

class RewardPointsModel : BaseViewModel() {
    val mRewardTotalPoints = MutableLiveData<ResultState<String>>()
    var mClockInContinueDaysCount = MutableLiveData<ResultState<Int>>()
    var mRewardPointsQuest = MutableLiveData<ResultState<RewardPointsQuestEntity>>()
    var mRewardPointsQuestHistory =
        MutableLiveData<ResultState<RewardPointsQuestHistoryEntity>>()
    var mClockInDaysModule = MutableLiveData<ResultState<ClockInDaysEntity>>()
    var mClockInModule = MutableLiveData<ResultState<String>>()
    /**
     * Only this call goes through apiServiceForMedicalCare, and only it lets the caller turn off
     * the loading flag; every other method always passes true.
     */
    fun getRewardTotalPoints(userId: String, showLoading: Boolean = true) {
        request(
            { HttpRequestManger.apiServiceForMedicalCare.getRewardTotalPoints(userId) },
            mRewardTotalPoints, showLoading
        )
    }

    //获取打卡天数
    fun getClockInContinueDays(userId: String) {
        request(
            { HttpRequestManger.apiService.getClockInContinueDays(userId) },
            mClockInContinueDaysCount, true
        )
    }

    fun getRewardPointsQuest(userId: String) {
        request(
            {
                HttpRequestManger.apiService.getRewardPointsQuest(userId)
            },
            mRewardPointsQuest, true
        )
    }

    /**
     * The paging values are forwarded unchanged, and every page is delivered to the same
     * mRewardPointsQuestHistory.
     */
    fun getRewardPointsQuestHistory(
        userId: String,
        pageNum: Int,
        pageSize: Int
    ) {
        request(
            {
                HttpRequestManger.apiService.getRewardPointsQuestHistory(
                    userId,
                    pageNum,
                    pageSize
                )
            },
            mRewardPointsQuestHistory, true
        )
    }

    /**
     * Takes a prebuilt RequestBody, so the caller chooses its content and media type; clockIn does
     * the same.
     */
    fun clockDayList(body: RequestBody) {
        request(
            { HttpRequestManger.apiService.clockDayList(body) },
            mClockInDaysModule, true
        )
    }


    fun clockIn(body: RequestBody) {
        request(
            { HttpRequestManger.apiService.clockIn(body) },
            mClockInModule, true
        )
    }

}
