/*
 * queryLocationList sends the caller's RequestBody to the API service through the base request
 * helper, and mMapPath carries the outcome as a ResultState of MapPathEntity.
 */
package com.fenrarex.jjyl.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.request
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.entity.MapPathEntity
import com.fenrarex.jjyl.repository.request.HttpRequestManger
import okhttp3.RequestBody

class MapViewMode : BaseViewModel() {

    val mMapPath = MutableLiveData<ResultState<MapPathEntity>>()


    /**
     * 查询地址信息列表
     *
     * @param body RequestBody
     */
    fun queryLocationList(body: RequestBody) {
        // Passes true, as checkVersion and clockDayList do in MainViewModel.
        request({ HttpRequestManger.apiService.queryLocationList(body) }, mMapPath, true)
    }
}
