package com.torsavik.comment.base.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

open class BaseViewModel : ViewModel() {

    val loadingChange: UiLoadingChange by lazy { UiLoadingChange() }

    /** Requests run here on the main thread and are cancelled with the view model. */
    val viewModelScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    override fun onCleared() {
        viewModelScope.cancel()
    }

    class UiLoadingChange {
        /** Show the loading dialog with this message. */
        val showDialog = MutableLiveData<String>()
        /** Close the loading dialog. */
        val dismissDialog = MutableLiveData<Boolean>()
    }
}
