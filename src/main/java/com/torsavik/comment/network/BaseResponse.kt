package com.torsavik.comment.network

/**
 * What the request helpers read from a server answer. The app's response class extends it;
 * `out T` lets an answer of X fill a state of X? or of a supertype.
 */
abstract class BaseResponse<out T> {
    abstract fun isSuccess(): Boolean
    abstract fun getResponseCode(): Int
    abstract fun getResponseData(): T
    abstract fun getResponseMsg(): String
}
