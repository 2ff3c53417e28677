/*
 * Loads a user's own invite code and invite state, and submits an entered invite code. Each API
 * call is passed to request together with the LiveData that carries its ResultState. The three
 * calls are independent and share no state. showLoading defaults to true in every method unless
 * the caller passes false.
 */
package com.fenrarex.jjyl.viewmodel

import androidx.lifecycle.MutableLiveData
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.ext.request
import com.torsavik.comment.ext.util.toJson
import com.torsavik.comment.state.ResultState
import com.fenrarex.jjyl.entity.MyInviteCodeEntity
import com.fenrarex.jjyl.repository.request.HttpRequestManger
import okhttp3.MediaType
import okhttp3.RequestBody

class InviteCodeModel : BaseViewModel() {

    val mMyInviteCode = MutableLiveData<ResultState<MyInviteCodeEntity?>>()

    val mInviteState = MutableLiveData<ResultState<String?>>()

    val mSubmitInviteCode = MutableLiveData<ResultState<String?>>()

    fun getMyInviteCode(userId: String, showLoading: Boolean = true) {
        request({ HttpRequestManger.apiService.getMyInviteCode(userId) }, mMyInviteCode, showLoading)
    }

    fun getInviteState(userId: String, showLoading: Boolean = true) {
        request({ HttpRequestManger.apiService.getInviteState(userId) }, mInviteState, showLoading)
    }

    fun submitInviteCode(mBody: HashMap<String, Any>, showLoading: Boolean = true) {
        request(
            {
                // The map is serialized with toJson and wrapped here as a UTF-8 JSON body, unlike
                // HomeSecurityViewModel.queryLocationList, whose caller supplies the RequestBody.
                HttpRequestManger.apiService
                    .submitInviteCode(
                        RequestBody.create(
                            MediaType.parse("application/json;charset=UTF-8"),
                            mBody.toJson()
                        )
                    )
            }, mSubmitInviteCode, showLoading
        )
    }
}
