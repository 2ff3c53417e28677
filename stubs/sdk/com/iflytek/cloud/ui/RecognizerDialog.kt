// Stand-in for iFlytek MSC's dictation dialog (com.iflytek.cloud.ui): with no recognizer
// installed, show() reports an error to the listener instead of opening a dialog, unless a test set `heard`:
// then it saves a silent recording at the ASR_AUDIO_PATH parameter and reports that text as the last result.
package com.iflytek.cloud.ui

import android.content.Context
import java.io.File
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
    private val params = HashMap<String, String?>()

    init {
        handler.post { initListener.onInit(ErrorCode.SUCCESS) }
    }

    fun setParameter(key: String, value: String?) { params[key] = value }

    fun setListener(listener: RecognizerDialogListener?) {
        this.listener = listener
    }

    fun show() {
        val text = heard
        if (text == null) {
            handler.post { listener?.onError(SpeechError(ErrorCode.ERROR_COMPONENT_NOT_INSTALLED, "未安装语音识别组件")) }
            return
        }
        params["asr_audio_path"]?.let { File(it).apply { parentFile?.mkdirs() }.writeBytes(ByteArray(44)) }
        handler.post { listener?.onResult(RecognizerResult("""{"sn":1,"ls":true,"ws":[{"cw":[{"w":"$text"}]}]}"""), true) }
    }

    companion object {
        var heard: String? = null
    }
}
