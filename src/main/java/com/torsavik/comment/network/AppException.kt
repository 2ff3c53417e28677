/*
 * Exception with a numeric code and a message for the user. of maps any failure to one: HTTP
 * errors keep their status code, while parse and I/O errors get fixed messages under UNKNOWN. Any
 * other throwable gets its own message.
 */
package com.torsavik.comment.network

import com.google.gson.JsonParseException
import retrofit2.HttpException
import java.io.IOException

class AppException(val errCode: Int, val errorMsg: String, cause: Throwable? = null) :
    Exception(errorMsg, cause) {

    companion object {
        const val UNKNOWN = -1

        fun of(e: Throwable): AppException = when (e) {
            is AppException -> e
            is HttpException -> AppException(e.code(), "网络请求失败(${e.code()})", e)
            is JsonParseException -> AppException(UNKNOWN, "数据解析错误", e)
            is IOException -> AppException(UNKNOWN, "网络连接异常，请稍后重试", e)
            else -> AppException(UNKNOWN, e.message ?: "未知错误", e)
        }
    }
}
