package com.torsavik.comment.ext

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torsavik.comment.base.viewmodel.BaseViewModel
import com.torsavik.comment.network.AppException
import com.torsavik.comment.network.BaseResponse
import com.torsavik.comment.state.ResultState
import com.torsavik.comment.state.paresException
import com.torsavik.comment.state.paresResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.lang.reflect.ParameterizedType

/**
 * Runs [block] in the view model's scope and puts its answer into [resultState]: Success when the
 * answer's state says so, Error (the server's message, or the failure) otherwise. With
 * [isShowLoading] the state turns Loading first (so an observer added after the call sees only this
 * call's answer) and the loading dialog is shown meanwhile through loadingChange.
 */
fun <T> BaseViewModel.request(
    block: suspend () -> BaseResponse<T>,
    resultState: MutableLiveData<out ResultState<T>>,
    isShowLoading: Boolean = false,
    loadingMessage: String = "请求网络中..."
): Job {
    @Suppress("UNCHECKED_CAST")
    val state = resultState as MutableLiveData<ResultState<T>>
    if (isShowLoading) viewModelScope.launch { state.value = ResultState.Loading(loadingMessage) }
    return requestNoCheck(block, { state.paresResult(it) }, { state.value = ResultState.Error(it) },
        isShowLoading, loadingMessage)
}

/** Like [request] but hands the whole answer to [success], whatever its state. */
fun <R : BaseResponse<*>> BaseViewModel.requestNoCheck(
    block: suspend () -> R,
    success: (R) -> Unit,
    error: (AppException) -> Unit = {},
    isShowDialog: Boolean = false,
    loadingMessage: String = "请求网络中..."
): Job = viewModelScope.launch {
    if (isShowDialog) loadingChange.showDialog.value = loadingMessage
    val result = runCatching { block() }
    if (isShowDialog) loadingChange.dismissDialog.value = false
    result.onSuccess(success).onFailure {
        if (it is CancellationException) throw it
        error(AppException.of(it))
    }
}

fun <T> AppCompatActivity.parseState(
    resultState: ResultState<T?>,
    onSuccess: (T) -> Unit,
    onError: ((AppException) -> Unit)? = null,
    onLoading: (() -> Unit)? = null
) = dispatch(resultState, onSuccess, onError, onLoading)

fun <T> Fragment.parseState(
    resultState: ResultState<T?>,
    onSuccess: (T) -> Unit,
    onError: ((AppException) -> Unit)? = null,
    onLoading: (() -> Unit)? = null
) = dispatch(resultState, onSuccess, onError, onLoading)

@JvmName("parseStateOf")
fun <T> parseState(
    activity: AppCompatActivity,
    resultState: ResultState<T?>,
    onSuccess: (T) -> Unit,
    onError: ((AppException) -> Unit)? = null,
    onLoading: (() -> Unit)? = null
) = activity.parseState(resultState, onSuccess, onError, onLoading)

@Suppress("UNCHECKED_CAST")
private fun <T> dispatch(
    resultState: ResultState<T?>,
    onSuccess: (T) -> Unit,
    onError: ((AppException) -> Unit)?,
    onLoading: (() -> Unit)?
) {
    when (resultState) {
        is ResultState.Loading -> onLoading?.invoke()
        is ResultState.Success -> onSuccess(resultState.data as T)
        is ResultState.Error -> onError?.invoke(resultState.error)
    }
}

/** The view model class a screen names as its first type argument (searched up its superclasses). */
@Suppress("UNCHECKED_CAST")
fun <VM> getVmClazz(obj: Any): Class<VM> {
    var c: Class<*>? = obj.javaClass
    while (c != null) {
        (c.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.forEach {
            if (it is Class<*> && ViewModel::class.java.isAssignableFrom(it)) return it as Class<VM>
        }
        c = c.superclass
    }
    throw IllegalArgumentException("${obj.javaClass.name} names no view model")
}
