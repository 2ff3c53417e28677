/*
 * Fetches a user's location path, located devices and risk and device records through the shared
 * API service. Each call is handed to request together with its own LiveData, so observers of
 * mMapPath, mLocationDevice and mRiskAndDeviceRecord see only their own result. The calls share no
 * state and can run in any order.
 */
package com.fenrarex.jjyl.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.request
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.entity.LocationDeviceEntity
import com.fenrarex.jjyl.entity.MapPathEntity
import com.fenrarex.jjyl.entity.RiskAndDeviceRecordEntity
import com.fenrarex.jjyl.repository.request.HttpRequestManger
import okhttp3.RequestBody

class HomeSecurityViewModel : BaseViewModel() {

    val mMapPath = MutableLiveData<ResultState<MapPathEntity?>>()
    val mLocationDevice = MutableLiveData<ResultState<LocationDeviceEntity?>>()
    val mRiskAndDeviceRecord = MutableLiveData<ResultState<RiskAndDeviceRecordEntity?>>()

    fun queryLocationList(body: RequestBody) {
        // The caller builds the RequestBody, and the result goes to mMapPath, not to a list-named
        // field.
        request({ HttpRequestManger.apiService.queryLocationList(body) }, mMapPath, false)
    }
    fun queryLocationDevice(userId: String) {
        request({ HttpRequestManger.apiService.queryLocationDevice(userId) }, mLocationDevice, false)
    }

    fun getRiskAndDeviceRecord(userId: String) {
        request({ HttpRequestManger.apiService.getRiskAndDeviceRecord(userId) }, mRiskAndDeviceRecord, false)
    }
}
