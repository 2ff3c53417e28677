/*
 * Exposes doctor-consultation network calls to the UI. Each public method hands a call on
 * HttpRequestManger.apiServiceForMedicalCare, one LiveData field of this class and a showLoading
 * flag to request, and observers read the outcome from that field as a ResultState. Each method
 * writes only its own field, so the calls do not depend on each other or on call order.
 * showLoading defaults to true in every method.
 */
package com.fenrarex.jjyl.viewmodel

import androidx.lifecycle.MutableLiveData

import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.request
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.entity.medicalcare.DoctorConsultEntity
import com.fenrarex.jjyl.entity.medicalcare.DoctorServiceEntity
import com.fenrarex.jjyl.repository.request.HttpRequestManger

import okhttp3.MultipartBody
import okhttp3.RequestBody

class MedicalCareDoctorConsultViewModel :  BaseViewModel(){

    //医生服务
    val mDoctorServiceModel = MutableLiveData<ResultState<DoctorServiceEntity>>()

    //获取问诊列表
    val mConsultList = MutableLiveData<ResultState<DoctorConsultEntity>>()

    /**
     * 发送问诊信息
     */
    val mSendConsultMessage = MutableLiveData<ResultState<DoctorConsultEntity.Row>>()

    /**
     * 撤回信息
     */
    val mRecallMessage = MutableLiveData<ResultState<String>>()

    /**
     * 上传文件
     */
    val mUploadFile = MutableLiveData<ResultState<String>>()

    /**
     * 去签约
     */
    val mCheckSign = MutableLiveData<ResultState<Int>>()

    /**
     * Looks up the user's signed doctor services through sureSignList and delivers them to
     * mDoctorServiceModel.
     */
    fun getDoctorService(userId:String,showLoading: Boolean = true){
        request(
            {
                HttpRequestManger.apiServiceForMedicalCare.sureSignList(userId)
            },mDoctorServiceModel,showLoading
        )
    }

    /**
     * The caller builds the request body, and it is passed on unchanged; the consultation list
     * goes to mConsultList.
     */
    fun getConsultList(body: RequestBody,showLoading: Boolean = true){
        request(
            {
                HttpRequestManger.apiServiceForMedicalCare.getConsultList(body)
            },mConsultList,showLoading
        )
    }

    /**
     * The result is a single DoctorConsultEntity.Row rather than a whole DoctorConsultEntity.
     */
    fun sendConsultMessage(body: RequestBody,showLoading: Boolean = true){
        request(
            {
                HttpRequestManger.apiServiceForMedicalCare.sendConsultMessage(body)
            },mSendConsultMessage,showLoading
        )
    }

    //撤回消息
    fun recallMessage(id:Int,userId:String,teamId:Int,showLoading: Boolean = true){
        // The message id, userId and teamId are passed to recallMessage in that order; the String
        // result goes to mRecallMessage.
        request(
            {
                HttpRequestManger.apiServiceForMedicalCare.recallMessage(id,userId,teamId)
            },mRecallMessage,showLoading
        )
    }

    /**
     * Sends one multipart part through uploadImg, and the String result goes to mUploadFile.
     */
    fun uploadFile(file: MultipartBody.Part,showLoading: Boolean = true){
        request(
            {
                HttpRequestManger.apiServiceForMedicalCare.uploadImg(file)
            },mUploadFile,showLoading
        )
    }

    /**
     * Checks the user's signing through checkSign, and the Int result goes to mCheckSign.
     */
    fun checkSign(userId: String,showLoading: Boolean = true){
        request(
            {
                HttpRequestManger.apiServiceForMedicalCare.checkSign(userId)
            },mCheckSign,showLoading
        )
    }
}
