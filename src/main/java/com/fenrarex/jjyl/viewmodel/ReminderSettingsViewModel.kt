/*
 * Wraps reminder-related service calls for one screen: each public method hands an apiService call
 * to the base request helper, which publishes the outcome as a ResultState on one of the LiveData
 * fields below. Callers invoke a method and observe its matching field.
 */
package com.fenrarex.jjyl.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.request
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.entity.EventListEntity
import com.fenrarex.jjyl.entity.NoticeRemindStatusEntity
import com.fenrarex.jjyl.repository.request.HttpRequestManger
import okhttp3.RequestBody

class ReminderSettingsViewModel : BaseViewModel() {
    val mDeleteReminderEventViewModel = MutableLiveData<ResultState<String>>()
    /**
     * Receives results from both updateFit and updateTheftRisk, so an observer cannot tell from
     * the value alone which call produced it.
     */
    val mUpdateFitViewModel = MutableLiveData<ResultState<String>>()
    val mAddDetectionEventViewModel = MutableLiveData<ResultState<String>>()
    val mFitViewModel = MutableLiveData<ResultState<NoticeRemindStatusEntity>>()
    val mQueryListViewModel = MutableLiveData<ResultState<EventListEntity>>()

    fun getFit(userId: String) {
        request(
            { HttpRequestManger.apiService.getFit(userId) },
            mFitViewModel,
        )
    }

    fun updateFit(
        body: RequestBody
    ) {
        request(
            { HttpRequestManger.apiService.updateFit(body) },
            mUpdateFitViewModel,
        )
    }

    fun updateTheftRisk(
        body: RequestBody
    ) {
        // Posts to the same LiveData as updateFit rather than to a field of its own.
        request(
            { HttpRequestManger.apiService.updateTheftRisk(body) },
            mUpdateFitViewModel,
        )
    }

    fun deleteReminderEvent(
        userId: String,
        id: Int
    ) {
        request(
            { HttpRequestManger.apiService.deleteReminderEvent(userId, id) },
            mDeleteReminderEventViewModel,
        )
    }

    fun queryList(
        userId: String
    ) {
        // Only this call and addDetectionEvent pass a trailing true. The other methods leave that
        // argument at request's default.
        request(
            { HttpRequestManger.apiService.queryList(userId) },
            mQueryListViewModel,
            true
        )
    }

    fun addDetectionEvent(body: RequestBody) {
        request(
            { HttpRequestManger.apiService.addDetectionEvent(body) },
            mAddDetectionEventViewModel,
            true
        )
    }

}
