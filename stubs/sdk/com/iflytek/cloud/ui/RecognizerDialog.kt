// Stand-in for iFlytek MSC's dictation dialog (com.iflytek.cloud.ui): with no recognizer
// installed, show() reports an error to the listener instead of opening a dialog.
package com.iflytek.cloud.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.iflytek.cloud.ErrorCode
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError

interface RecognizerDialogListener {
    fun onResult(result: RecognizerResult?, isLast: Boolean)
    fun onError(error: SpeechError)
}

class RecognizerDialog(context: Context, initListener: InitListener) {
    private var listener: RecognizerDialogListener? = null
    private val handler = Handler(Looper.getMainLooper())

    init {
        handler.post { initListener.onInit(ErrorCode.SUCCESS) }
    }

    fun setParameter(key: String, value: String?) {}

    fun setListener(listener: RecognizerDialogListener?) {
        this.listener = listener
    }

    fun show() {
        handler.post { listener?.onError(SpeechError(ErrorCode.ERROR_COMPONENT_NOT_INSTALLED, "未安装语音识别组件")) }
    }
}
