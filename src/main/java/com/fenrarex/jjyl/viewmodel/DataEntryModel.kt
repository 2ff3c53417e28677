/*
 * Forwards request bodies and query parameters to matching calls on the API service returned by
 * HttpRequestManger and routes each call's ResultState into a LiveData that the UI observes. Every
 * method hands `request` a block making one API call, a target LiveData and isShowLoading = true.
 * Seven add methods share mDataEntryModel, so its observer sees one result stream and cannot tell
 * which call produced a given value. Prompt and the two weight-information calls each have their
 * own LiveData.
 */
package com.fenrarex.jjyl.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.request
import com.torsavik.comment.ext.util.toJson
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.entity.PromptEntity
import com.fenrarex.jjyl.repository.request.HttpRequestManger
import okhttp3.MediaType
import okhttp3.RequestBody

class DataEntryModel : BaseViewModel() {
    /**
     * Shared result target for all seven add methods, so overlapping calls write into the same
     * LiveData one after another.
     */
    val mDataEntryModel = MutableLiveData<ResultState<String>>()
    /**
     * Fed only by prompt.
     */
    val mPromptModel = MutableLiveData<ResultState<PromptEntity>>()
    /**
     * Fed only by queryWeightInformation, which has the same name as this property.
     */
    val queryWeightInformation = MutableLiveData<ResultState<Int>>()
    /**
     * Fed only by addWeightInformation, which has the same name as this property.
     */
    val addWeightInformation = MutableLiveData<ResultState<String>>()

    /**
     * The caller must build the RequestBody, including its media type, because this method passes
     * it through unchanged; the six add methods below follow the same pattern.
     */
    fun addWeight(body: RequestBody) {
        request(
            {
                HttpRequestManger.getApiService().addWeight(body)
            },
            resultState = mDataEntryModel,
            isShowLoading = true
        )
    }

    fun addBloodOxygen(body: RequestBody) {
        request(
            {
                HttpRequestManger.getApiService().addBloodOxygen(body)
            },
            resultState = mDataEntryModel,
            isShowLoading = true
        )
    }

    fun addTemperature(body: RequestBody) {
        request(
            {
                HttpRequestManger.getApiService().addTemperature(body)
            },
            resultState = mDataEntryModel,
            isShowLoading = true
        )
    }

    fun addHeartRate(body: RequestBody) {
        request(
            {
                HttpRequestManger.getApiService().addHeartRate(body)
            },
            resultState = mDataEntryModel,
            isShowLoading = true
        )
    }

    fun addSleepingTime(body: RequestBody) {
        request(
            {
                HttpRequestManger.getApiService().addSleepingTime(body)
            },
            resultState = mDataEntryModel,
            isShowLoading = true
        )
    }

    fun addBloodPressure(body: RequestBody) {
        request(
            {
                HttpRequestManger.getApiService().addBloodPressure(body)
            },
            resultState = mDataEntryModel,
            isShowLoading = true
        )
    }

    /**
     * Passes the body through like the other add methods, and its result also goes to
     * mDataEntryModel.
     */
    fun addOrModifyBloodGlucoseData(body: RequestBody) {
        request(
            {
                HttpRequestManger.getApiService().addOrModifyBloodGlucoseData(body)
            },
            resultState = mDataEntryModel,
            isShowLoading = true
        )
    }

    /**
     * Sends userId and type to the API unchanged, with no check on either value.
     */
    fun prompt(userId: String, type: Int) {
        request(
            {
                HttpRequestManger.getApiService().prompt(userId, type)
            },
            resultState = mPromptModel,
            isShowLoading = true
        )
    }

    /**
     * 根据userId获取体重信息
     */
    fun queryWeightInformation(userId: String) {
        // Passes userId through unchanged and publishes the Int result.
        request(
            {
                HttpRequestManger.getApiService().queryWeightInformation(userId)
            },
            resultState = queryWeightInformation,
            isShowLoading = true
        )
    }

    /**
     * 添加体重信息
     */
    fun addWeightInformation(mBody: HashMap<String, Any>) {
        request(
            {
                // Unlike the add methods above, this one builds its own body by serializing the
                // map with toJson and sending it as UTF-8 JSON, so callers supply a map instead of
                // a RequestBody.
                HttpRequestManger.getApiService().addWeightInformation(
                    RequestBody.create(
                        MediaType.parse("application/json;charset=UTF-8"),
                        mBody.toJson()
                    )
                )
            },
            resultState = addWeightInformation,
            isShowLoading = true
        )
    }
}
