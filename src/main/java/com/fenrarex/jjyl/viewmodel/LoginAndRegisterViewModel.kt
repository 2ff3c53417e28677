/*
 * Runs account-related network calls and publishes each outcome as a ResultState into its own
 * MutableLiveData, which views observe. Most methods pass an API lambda and a target LiveData to
 * the base request helper. Methods that take a map first serialize it to JSON and wrap it as an
 * application/json RequestBody inside that lambda. login instead uses requestNoCheck and checks
 * the response state itself, saving urgentPhone through putSpValue on success. logout makes no
 * call and only posts a Success between showing and dismissing the loading dialog.
 */
package com.fenrarex.jjyl.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.request
import com.torsavik.comment.ext.requestNoCheck
import com.torsavik.comment.ext.util.putSpValue
import com.torsavik.comment.ext.util.toJson
import com.torsavik.comment.state.ResultState
import com.torsavik.comment.state.paresException
import com.torsavik.comment.state.paresResult
import com.fenrarex.jjyl.entity.HealthModuleEntity
import com.fenrarex.jjyl.entity.PersonalInfoEntity
import com.fenrarex.jjyl.repository.request.HttpRequestManger
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class LoginAndRegisterViewModel : BaseViewModel() {
    /**
     * Only logout writes this here, posting Success with an empty string.
     */
    val   mMineViewModel = MutableLiveData<ResultState<String>>()

    var   mHealthModule = MutableLiveData<ResultState<HealthModuleEntity>>()
    val mUnregisterAccount = MutableLiveData<ResultState<String>>()
    var mLogin = MutableLiveData<ResultState<PersonalInfoEntity>>()
    val   mChangePassword = MutableLiveData<ResultState<String>>()
    val   mChangePhone = MutableLiveData<ResultState<String>>()
    var   mSmS = MutableLiveData<ResultState<String>>()
    var   mAddUserInfo = MutableLiveData<ResultState<String>>()


    fun getSmsCode(phone: String, showLoading: Boolean = true) {
        request({ HttpRequestManger.apiService.sendSMSCode(phone) }, mSmS, showLoading)
    }

    fun healthModule() {
        request({ HttpRequestManger.apiService.healthModule() }, mHealthModule)
    }

    fun addUserInfo(
        map: HashMap<String, Any>,
        file: MultipartBody.Part,
    ) {
        // The loading flag is fixed to true, and the map fields travel with the multipart file
        // part in one call.
        request({ HttpRequestManger.apiService.addUserInfo(map, file) }, mAddUserInfo, true)
    }

    fun login(mBody: HashMap<String, Any>,isShowDialog: Boolean=true) {
        requestNoCheck(
            {
                val body = RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"),
                    mBody.toJson()
                )
                HttpRequestManger.apiService.login(body)
            },
            {
                // A state of 0 counts as success; any other state turns the response message into
                // an error on mLogin, so urgentPhone is stored only for a successful login.
                if (it.state == 0) {
                    mLogin.paresResult(it)
                    putSpValue(
                        "NotSaveSpKey", "urgentPhone",it.data.urgentPhone
                    )
                } else {
                    mLogin.paresException(it.message)
                }
            },{
                // This callback gets the failure object from requestNoCheck, and its errorMsg
                // becomes the mLogin error.
                mLogin.paresException(it.errorMsg)
            },isShowDialog
        )
    }

    fun unregisterAccount(mBody: HashMap<String, Any>) {

        request({
            val body = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),
                mBody.toJson()
            )
            HttpRequestManger.apiService.unregisterAccount(body)
        }, mUnregisterAccount, true)
    }

    fun changePassword(mBody: Map<String, Any>,showLoading: Boolean=true) {

        request({
            val body = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),
                mBody.toJson()
            )
            // The forgotPassword endpoint serves this password change.
            HttpRequestManger.apiService.forgotPassword(body)
        }, mChangePassword,showLoading)
    }

    fun changePhone(mBody: Map<String, Any?>, showLoading: Boolean=true) {
        request({
            val body = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),
                mBody.toJson()
            )
            HttpRequestManger.apiService.changeAccountPhone(body)
        }, mChangePhone,showLoading)
    }

    fun logout(){
        // These steps are queued with postValue in this order: show the dialog, publish the
        // result, then dismiss.
        loadingChange.showDialog.postValue("")
        mMineViewModel.postValue(ResultState.Success(""))
        loadingChange.dismissDialog.postValue(false)
    }
}
