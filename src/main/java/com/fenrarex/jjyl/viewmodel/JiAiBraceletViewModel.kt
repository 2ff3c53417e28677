/*
 * Sends the bracelet screens' server calls. Each public method wraps one HttpRequestManger service
 * call in request, paired with a MutableLiveData field that the screen observes for that call's
 * ResultState. For JSON endpoints, a caller-built HashMap is turned into text with toJson and sent
 * as an OkHttp body typed application/json;charset=UTF-8. Lookups by imei, homeId or id pass that
 * value straight to the service. The methods share no state beyond these LiveData fields, and none
 * calls another, so any ordering (such as reloading a list after editing it) is left to the
 * caller.
 */
package com.fenrarex.jjyl.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.request
import com.torsavik.comment.ext.util.toJson
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.entity.PersonalInfoEntity
import com.fenrarex.jjyl.entity.jiai.JiAiAlarmEntity
import com.fenrarex.jjyl.entity.jiai.JiAiDeviceDetailsEntity
import com.fenrarex.jjyl.entity.jiai.JiAiFrequencyEntity
import com.fenrarex.jjyl.entity.jiai.JiAiHomeVoiceEntity
import com.fenrarex.jjyl.entity.jiai.JiAiLocationModeEntity
import com.fenrarex.jjyl.entity.jiai.JiAiRiskMessageEntity
import com.fenrarex.jjyl.repository.request.HttpRequestManger
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Holds one LiveData per endpoint, and every method's showLoading defaults to true. Calling a
 * method again feeds the same field, so an observer sees successive results one after another
 * rather than in a separate stream.
 */
class JiAiBraceletViewModel : BaseViewModel() {

    /**取消关联手环*/
    var mJiAiUnbind: MutableLiveData<ResultState<String>> = MutableLiveData()

    /**手环详情*/
    var mJiAiDeviceDetails = MutableLiveData<ResultState<JiAiDeviceDetailsEntity>>()

    /**获取护理绑定家人*/
    var mJiAiHomeMember = MutableLiveData<ResultState<List<PersonalInfoEntity>>>()

    /**获取语音列表*/
    var mJiAiHomeVoiceList = MutableLiveData<ResultState<JiAiHomeVoiceEntity>>()

    /**上传文件*/
    val mUploadFile = MutableLiveData<ResultState<String>>()

    /**发送语音*/
    var mJiAiSendVoice = MutableLiveData<ResultState<String>>()

    /**获取警报信息*/
    var mJiAiRiskMessage = MutableLiveData<ResultState<JiAiRiskMessageEntity>>()

    /**获取闹钟列表*/
    var mJiAiAlarmList = MutableLiveData<ResultState<JiAiAlarmEntity>>()

    /**新增闹钟列表*/
    var mJiAiInsertAlarm = MutableLiveData<ResultState<String>>()

    /**更新闹钟列表*/
    var mJiAiUpdateAlarm = MutableLiveData<ResultState<String>>()

    /**删除闹钟列表*/
    var mJiAiDeleteAlarm = MutableLiveData<ResultState<String>>()

    /**获取手环上报频率*/
    var mJiAiFrequency = MutableLiveData<ResultState<JiAiFrequencyEntity>>()

    /**修改手环上报频率*/
    var mJiAiUpdateFrequency = MutableLiveData<ResultState<String>>()

    /**获取手环定位模式*/
    var mJiAiLocationMode = MutableLiveData<ResultState<JiAiLocationModeEntity>>()

    /**修改定位模式*/
    var mJiAiUpdateLocationMode = MutableLiveData<ResultState<String>>()

    /**修改响铃+语音提醒*/
    var mJiAiUpdateRingPhone = MutableLiveData<ResultState<String>>()

    /**吉爱解绑*/
    fun unbindJiAiDevice(mBody: HashMap<String, Any>, showLoading: Boolean = true) {
        // The map is turned into JSON only inside the block passed to request, so it is read when
        // that block runs. Changing the caller's map before then changes what is sent.
        request(
            {
                // With OkHttp 3, RequestBody.create takes the MediaType first and encodes the
                // string using the charset named in that type, here UTF-8. Every JSON method below
                // builds its body the same way.
                HttpRequestManger.apiService.unbindJiAiDevice(
                    RequestBody.create(
                        MediaType.parse("application/json;charset=UTF-8"),
                        mBody.toJson()
                    )
                )
            },
            mJiAiUnbind, showLoading
        )
    }


    /**获取吉爱设备详情*/
    fun getJiAiDeviceDetails(imei: String, showLoading: Boolean = true) {
        // The imei goes to the service unchanged; nothing here checks it for empty or malformed
        // values.
        request(
            { HttpRequestManger.apiService.getJiAiDeviceDetails(imei) },
            mJiAiDeviceDetails, showLoading
        )
    }

    /**获绑定吉爱用户*/
    fun getJiAiHomeMember(homeId: String, showLoading: Boolean = true) {
        // The homeId is passed as given, and the list of PersonalInfoEntity it yields is posted to
        // mJiAiHomeMember.
        request(
            { HttpRequestManger.apiService.getJiAiHomeMember(homeId) },
            mJiAiHomeMember, showLoading
        )
    }

    /**获取语音列表*/
    fun getJiAiHomeVoiceList(mBody: HashMap<String, Any>, showLoading: Boolean = true) {
        request(
            {
                // The contents of the map decide which voice records the service is asked for;
                // this method adds no keys of its own.
                HttpRequestManger.apiService.getJiAiHomeVoiceList(
                    RequestBody.create(
                        MediaType.parse("application/json;charset=UTF-8"),
                        mBody.toJson()
                    )
                )
            },
            mJiAiHomeVoiceList, showLoading
        )
    }

    /** 上传文件 */
    fun uploadFile(file: MultipartBody.Part, showLoading: Boolean = true) {
        // Only this method uses apiServiceForMedicalCare and its uploadImg call. It takes a
        // multipart part that the caller has already built, and the String result goes to
        // mUploadFile.
        request(
            { HttpRequestManger.apiServiceForMedicalCare.uploadImg(file) },
            mUploadFile, showLoading
        )
    }

    /**发送语音*/
    fun sendJiAiVoiceMessage(mBody: HashMap<String, Any>, showLoading: Boolean = true) {
        request(
            {
                // Every field of the message comes from the caller's map; the outcome is reported
                // only through mJiAiSendVoice.
                HttpRequestManger.apiService.sendJiAiVoiceMessage(
                    RequestBody.create(
                        MediaType.parse("application/json;charset=UTF-8"),
                        mBody.toJson()
                    )
                )
            },
            mJiAiSendVoice, showLoading
        )
    }

    /**获取警报*/
    fun getJiAiRiskMessage(mBody: HashMap<String, Any>, showLoading: Boolean = true) {
        request(
            {
                // Any filtering or paging of alerts is whatever the caller puts in the map; the
                // parsed JiAiRiskMessageEntity lands in mJiAiRiskMessage.
                HttpRequestManger.apiService.getJiAiRiskMessage(
                    RequestBody.create(
                        MediaType.parse("application/json;charset=UTF-8"),
                        mBody.toJson()
                    )
                )
            },
            mJiAiRiskMessage, showLoading
        )
    }

    /**获取闹钟列表*/
    fun getJiAiAlarmList(imei: String, showLoading: Boolean = true) {
        request(
            { HttpRequestManger.apiService.getJiAiAlarmList(imei) },
            mJiAiAlarmList, showLoading
        )
    }

    /**新增闹钟列表*/
    fun insertJiAiAlarm(mBody: HashMap<String, Any>, showLoading: Boolean = true) {
        request(
            {
                // The service method for adding is named insertClock, unlike the JiAi-prefixed
                // names of the other alarm calls. Adding, updating and deleting leave
                // mJiAiAlarmList untouched, so the caller must call getJiAiAlarmList again to show
                // the change.
                HttpRequestManger.apiService.insertClock(
                    RequestBody.create(
                        MediaType.parse("application/json;charset=UTF-8"),
                        mBody.toJson()
                    )
                )
            },
            mJiAiInsertAlarm, showLoading
        )
    }

    /**更新闹钟列表*/
    fun updateJiAiAlarm(mBody: HashMap<String, Any>, showLoading: Boolean = true) {
        request(
            {
                // The map must identify which alarm to change; this method forwards it without
                // inspecting it.
                HttpRequestManger.apiService.updateJiAiAlarm(
                    RequestBody.create(
                        MediaType.parse("application/json;charset=UTF-8"),
                        mBody.toJson()
                    )
                )
            },
            mJiAiUpdateAlarm, showLoading
        )
    }

    /**删除闹钟列表*/
    fun deleteJiAiAlarm(id: Int, showLoading: Boolean = true) {
        // Deletion is keyed only by the integer id, so the caller needs an id taken from an
        // earlier alarm list result.
        request(
            { HttpRequestManger.apiService.deleteJiAiAlarm(id) },
            mJiAiDeleteAlarm, showLoading
        )
    }

    /**获取定位频率*/
    fun getJiAiFrequency(imei: String, showLoading: Boolean = true) {
        // Reads the current reporting frequency into mJiAiFrequency. updateJiAiFrequency does not
        // refresh this field, so call this again after a successful update.
        request(
            { HttpRequestManger.apiService.getJiAiFrequency(imei) },
            mJiAiFrequency, showLoading
        )
    }

    /**修改定位频率*/
    fun updateJiAiFrequency(mBody: HashMap<String, Any>, showLoading: Boolean = true) {
        request(
            {
                // Only the update's String result reaches mJiAiUpdateFrequency; the new frequency
                // is whatever the map carries.
                HttpRequestManger.apiService.updateJiAiFrequency(
                    RequestBody.create(
                        MediaType.parse("application/json;charset=UTF-8"),
                        mBody.toJson()
                    )
                )
            },
            mJiAiUpdateFrequency, showLoading
        )
    }

    /**获取定位模式*/
    fun getJiAiLocationMode(imei: String, showLoading: Boolean = true) {
        // Fills mJiAiLocationMode. Like the frequency pair, it is not re-read after
        // updateJiAiLocationMode.
        request(
            { HttpRequestManger.apiService.getJiAiLocationMode(imei) },
            mJiAiLocationMode, showLoading
        )
    }

    /**修改模式*/
    fun updateJiAiLocationMode(mBody: HashMap<String, Any>, showLoading: Boolean = true) {
        request(
            {
                // The chosen mode is carried in the caller's map and sent as-is.
                HttpRequestManger.apiService.updateJiAiLocationMode(
                    RequestBody.create(
                        MediaType.parse("application/json;charset=UTF-8"),
                        mBody.toJson()
                    )
                )
            },
            mJiAiUpdateLocationMode, showLoading
        )
    }

    /**修改响铃+语音提醒*/
    fun updateJiAiRingPhone(mBody: HashMap<String, Any>, showLoading: Boolean = true) {
        request(
            {
                // The ringing and voice-reminder settings travel together in one request body, and
                // a single String result goes to mJiAiUpdateRingPhone.
                HttpRequestManger.apiService.updateJiAiRingPhone(
                    RequestBody.create(
                        MediaType.parse("application/json;charset=UTF-8"),
                        mBody.toJson()
                    )
                )
            },
            mJiAiUpdateRingPhone, showLoading
        )
    }
}
