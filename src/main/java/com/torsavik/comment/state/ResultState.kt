/*
 * Request state held in LiveData; Loading and Error extend ResultState<Nothing>, which the out
 * variance lets stand in for any T. The paresException overloads set Error either from a throwable
 * mapped by AppException.of or from a message with code UNKNOWN, where a null message becomes
 * empty text.
 */
package com.torsavik.comment.state

import androidx.lifecycle.MutableLiveData
import com.torsavik.comment.network.AppException
import com.torsavik.comment.network.BaseResponse

sealed class ResultState<out T> {
    data class Loading(val loadingMessage: String) : ResultState<Nothing>()
    data class Success<out T>(val data: T) : ResultState<T>()
    data class Error(val error: AppException) : ResultState<Nothing>()
}

/** Success when the answer says so, otherwise an error carrying the server's code and message. */
fun <T> MutableLiveData<ResultState<T>>.paresResult(result: BaseResponse<T>) {
    value = if (result.isSuccess()) ResultState.Success(result.getResponseData())
    else ResultState.Error(AppException(result.getResponseCode(), result.getResponseMsg()))
}

fun <T> MutableLiveData<ResultState<T>>.paresException(e: Throwable) {
    value = ResultState.Error(AppException.of(e))
}

fun <T> MutableLiveData<ResultState<T>>.paresException(message: String?) {
    value = ResultState.Error(AppException(AppException.UNKNOWN, message ?: ""))
}
