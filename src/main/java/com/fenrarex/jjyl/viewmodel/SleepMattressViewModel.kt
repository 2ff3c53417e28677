/*
 * Wraps four sleep-mattress endpoints: reading device info, unbinding, and reading and writing
 * device settings. Each method gives request a lambda that calls the API service, the LiveData
 * that receives the ResultState, and a loading flag that defaults to true. Three of the methods
 * turn a map supplied by the caller into JSON, while the settings read sends only the device
 * serial string.
 */
package com.fenrarex.jjyl.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.request
import com.torsavik.comment.ext.util.toJson
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.entity.DeviceSleepMattressInfoEntity
import com.fenrarex.jjyl.entity.DeviceSleepMattressSettingEntity
import com.fenrarex.jjyl.repository.request.HttpRequestManger
import okhttp3.MediaType
import okhttp3.RequestBody
import java.util.HashMap

/**
 * 睡眠床垫
 */
class SleepMattressViewModel : BaseViewModel() {

    var mSleepMattressDeviceInfo:MutableLiveData<ResultState<DeviceSleepMattressInfoEntity>> = MutableLiveData()

    /**
     * 睡眠床垫设备信息
     */
    fun getSleepMattressDeviceInfo(mBody: HashMap<String, Any>, showLoading : Boolean = true){
        // The map is serialized with toJson and wrapped as a UTF-8 JSON body inside the lambda, so
        // encoding happens only when request invokes it.
        request(
            { HttpRequestManger.apiService.getSleepMattressDeviceInfo(
                RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"),
                    mBody.toJson()
                )
            ) },
            mSleepMattressDeviceInfo,
            showLoading
        )
    }

    /**
     * The unbind call and the settings write both produce a plain String result rather than an
     * entity.
     */
    var mUnbindSleepMattressDevice:MutableLiveData<ResultState<String>> = MutableLiveData()

    /**
     * 解绑睡眠床垫
     */
    fun unbindSleepMattressDevice(mBody: HashMap<String, Any>, showLoading : Boolean = true){
        request(
            { HttpRequestManger.apiService.unbindSleepMattressDevice(
                RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"),
                    mBody.toJson()
                )
            ) },
            mUnbindSleepMattressDevice,
            showLoading
        )
    }

    var mSleepMattressDeviceSetting:MutableLiveData<ResultState<DeviceSleepMattressSettingEntity>> = MutableLiveData()

    /**
     * 获取睡眠床垫设备配据
     */
    fun getSleepMattressDeviceSetting(deviceSn: String, showLoading : Boolean = true){
        // deviceSn is passed directly as an argument, with no JSON body built.
        request(
            { HttpRequestManger.apiService.getSleepMattressDeviceSetting(deviceSn) },
            mSleepMattressDeviceSetting,
            showLoading
        )
    }


    var mSetSleepMattressDeviceSetting:MutableLiveData<ResultState<String>> = MutableLiveData()

    /**
     * 设置睡眠床垫设备配据
     */
    fun setSleepMattressDeviceSetting(mBody: HashMap<String, Any>, showLoading : Boolean = true){
        // This uses the same JSON encoding as the info and unbind calls, and the map's keys and
        // values go out exactly as the caller built them.
        request(
            { HttpRequestManger.apiService.setSleepMattressDeviceSetting(
                RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"),
                    mBody.toJson()
                )
            ) },
            mSetSleepMattressDeviceSetting,
            showLoading
        )
    }

}
