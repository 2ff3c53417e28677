/*
 * Exposes device-related backend calls to the UI through LiveData fields. Each public method
 * passes request a block that calls HttpRequestManger.apiService, together with the LiveData that
 * receives the resulting ResultState, so a screen observes a field and then triggers its method.
 * JSON bodies are built from HashMaps with toJson and wrapped as a RequestBody with a UTF-8 JSON
 * media type. Several operations share one field, so an observer must know which call it last
 * made.
 */
package com.fenrarex.jjyl.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.request
import com.torsavik.comment.ext.util.getSpValue
import com.torsavik.comment.ext.util.toJson
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.entity.BoundDeviceListEntity
import com.fenrarex.jjyl.entity.DeviceEmergencyListEntity
import com.fenrarex.jjyl.entity.DevicesListForBindEntity
import com.fenrarex.jjyl.entity.NBDeviceInfoEntity
import com.fenrarex.jjyl.entity.TuYaRegisterEntity
import com.fenrarex.jjyl.repository.request.HttpRequestManger
import okhttp3.MediaType
import okhttp3.RequestBody

class DeviceViewModel : BaseViewModel() {

    /**
     * Shared by addDeviceNt, unbindDevice and addDeviceRecord, so a result arriving here does not
     * by itself show which of the three produced it.
     */
    val mDeviceNt = MutableLiveData<ResultState<String>>()
    val mActivatorToken = MutableLiveData<ResultState<String>>()
    val mResetFactory = MutableLiveData<ResultState<String>>()
    val mDevicesListForBind = MutableLiveData<ResultState<List<DevicesListForBindEntity>>>()
    val mTuYaRegister = MutableLiveData<ResultState<TuYaRegisterEntity>>()
    val mBoundDeviceList = MutableLiveData<ResultState<List<BoundDeviceListEntity>>>()
    /**
     * Declared var, unlike the fields above; assigning a new MutableLiveData here would leave
     * observers of the old instance without further results.
     */
    var mBindHealthDevice = MutableLiveData<ResultState<String>>()
    var mUnbindHealthDevice = MutableLiveData<ResultState<String>>()
    var mBoundDeviceDetail = MutableLiveData<ResultState<NBDeviceInfoEntity>>()
    var mDeviceEmergencyList = MutableLiveData<ResultState<List<DeviceEmergencyListEntity>>>()


    /**
     * 注册用户到涂鸦
     */
    fun addUserToTuya(mBody: HashMap<String, Any>) {
        request({
            // mBody is serialized as given, so the caller decides which fields the registration
            // request carries.
            val body = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),
                mBody.toJson()
            )
            HttpRequestManger.apiService.addUserToTuya(body)
        }, mTuYaRegister, false)
    }

    /**
     * 查询用户绑定设备列表
     * @param type  设备类型
     * @param userId 用户id
     */
    fun getBoundDeviceList(type: Int, userId: String = "") {
        // Sends both the caller's userId, empty by default, and a userId read from preferences
        // through getSpValue with an empty-string fallback.
        request({ HttpRequestManger.apiService.getBoundDeviceList(type,userId,getSpValue("NotSaveSpKey","userId","")) }, mBoundDeviceList, true)
    }

    /**
     * 查询可查看或者绑定的设备列表
     */
    fun getDevicesListForBind() {
        request({ HttpRequestManger.apiService.getDevicesListForBind() }, mDevicesListForBind, true)
    }

    /**
     * 添加设备
     */
    fun addDeviceNt(body: RequestBody) {
        // No third argument is passed here or in the next two methods, so request's default for
        // that parameter applies.
        request({ HttpRequestManger.apiService.addDevice(body) }, mDeviceNt)
    }

    /**
     * 解除绑定
     */
    fun unbindDevice(devId: String){
        request({ HttpRequestManger.apiService.unbindDevice(devId) }, mDeviceNt)
    }

    /**
     * 添加设备记录
     */
    fun addDeviceRecord(body: RequestBody) {
        request({ HttpRequestManger.apiService.addDeviceRecord(body) }, mDeviceNt)
    }

    /**
     * 绑定健康设备
     * @param deviceSn 设备唯一编号
     * @param mdId 设备id
     */
    fun bindHealthDevice(deviceSn: String, mdId: Int,userId: String) {
        // The keys become JSON field names, so deviceSn "A1" and mdId 3 yield the fields
        // deviceSn:"A1" and mdId:3 alongside userId.
        val map = HashMap<String, Any>()
        map["deviceSn"] = deviceSn
        map["mdId"] = mdId
        map["userId"] = userId
        request({
            val body = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),
                map.toJson()
            )
            HttpRequestManger.apiService.bindHealthDevices(body) },
            mBindHealthDevice, true)
    }

    /**
     * 取消绑定健康设备信息
     * @param id 绑定记录id
     */
    fun unbindHealthDevice(id: Int,userId: String) {
        // Unbinding is keyed by the binding record id, not by the device serial used when binding.
        val map = HashMap<String, Any>()
        map["id"] = id
        map["userId"] = userId
        request({
            val body = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),
                map.toJson()
            )
            HttpRequestManger.apiService.unbindHealthDevices(body) },
            mUnbindHealthDevice, true)
    }

    /**
     * 查询绑定设备详细信息
     */
    fun getBoundDeviceDetail(deviceSn: String,type: Int) {
        // Looks up a bound device by serial and type, and the result arrives as an
        // NBDeviceInfoEntity in mBoundDeviceDetail.
        request({ HttpRequestManger.apiService.getBoundDeviceDetail(deviceSn,type) }, mBoundDeviceDetail, true)
    }

    /**
     * 查询紧急呼叫触发数据
     */
    fun getDeviceEmergencyList(mBody: HashMap<String, Any>) {
        // The caller's map is serialized unchanged and sent as the body of the emergency-list
        // query.
        request({
            val body = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),
                mBody.toJson()
            )
            HttpRequestManger.apiService.getDeviceEmergencyList(body)
        }, mDeviceEmergencyList, true)
    }


}
