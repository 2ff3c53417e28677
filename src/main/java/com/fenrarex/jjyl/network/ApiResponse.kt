package com.fenrarex.jjyl.network

import com.torsavik.comment.network.BaseResponse

/** The server's answer: state 0 is success, message explains any other state. */
data class ApiResponse<T>(val state: Int, val message: String?, val data: T) : BaseResponse<T>() {
    override fun isSuccess() = state == 0
    override fun getResponseCode() = state
    override fun getResponseData() = data
    override fun getResponseMsg() = message ?: ""
}
