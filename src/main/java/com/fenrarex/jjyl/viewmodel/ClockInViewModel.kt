/*
 * Handles clock-ins and looks up clock-in days. Each method hands one API-service call to request,
 * together with the LiveData that will hold its ResultState. Each call writes to its own field, so
 * observers of one see nothing from the others.
 */
package com.fenrarex.jjyl.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.request
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.entity.ClockInDaysEntity
import com.fenrarex.jjyl.repository.request.HttpRequestManger
import okhttp3.RequestBody

class ClockInViewModel : BaseViewModel() {
    var mClockInModule: MutableLiveData<ResultState<String>> = MutableLiveData()
    var mClockInDaysModule: MutableLiveData<ResultState<ClockInDaysEntity>> = MutableLiveData()
    var mClockInDaysCount: MutableLiveData<ResultState<String>> = MutableLiveData()

    //签到
    fun clockIn(
        body: RequestBody
    ) {
        request({ HttpRequestManger.getApiService().clockIn(body) }, mClockInModule, true)
    }

    //签到天数列表
    fun clockDayList(
        body: RequestBody
    ) {
        request({ HttpRequestManger.getApiService().clockDayList(body) }, mClockInDaysModule, true)
    }

    //签到天数
    fun clockDayCount(userId: String) {
        // This is the only request in these view models that passes false as the third argument.
        // The count is looked up by user id, not by a request body.
        request(
            { HttpRequestManger.getApiService().clockCount(userId) },
            mClockInDaysCount,
            false
        )
    }
}
