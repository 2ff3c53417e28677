// Stand-in for iFlytek MSC (com.iflytek.cloud): constants, init listener and result/error types.
package com.iflytek.cloud

object ErrorCode {
    const val SUCCESS = 0
    const val ERROR_COMPONENT_NOT_INSTALLED = 21001
}

object SpeechConstant {
    const val PARAMS = "params"
    const val ENGINE_TYPE = "engine_type"
    const val TYPE_CLOUD = "cloud"
    const val RESULT_TYPE = "result_type"
    const val LANGUAGE = "language"
    const val ACCENT = "accent"
    const val VAD_BOS = "vad_bos"
    const val VAD_EOS = "vad_eos"
    const val ASR_PTT = "asr_ptt"
    const val AUDIO_FORMAT = "audio_format"
    const val ASR_AUDIO_PATH = "asr_audio_path"
}

fun interface InitListener {
    fun onInit(code: Int)
}

class RecognizerResult(val resultString: String)

class SpeechError(val errorCode: Int, val errorDescription: String) : Exception(errorDescription)
