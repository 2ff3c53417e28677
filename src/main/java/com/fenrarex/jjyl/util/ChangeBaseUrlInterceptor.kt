/*
 * OkHttp interceptor that sends a request to a different scheme, host and port, chosen by a
 * url_name header, and keeps the original path and query. The header is removed so it never
 * reaches the server. Requests without it pass through unchanged.
 */
package com.fenrarex.jjyl.util

import com.fenrarex.jjyl.network.ApiService
import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

class ChangeBaseUrlInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        val urlName = request.headers("url_name")
        if (urlName.size > 0) {
            builder.removeHeader("url_name")
            val baseUrl: HttpUrl?
            baseUrl = if (urlName[0] == "wechat") {
                HttpUrl.parse("https://api.weixin.qq.com/")
            } else {
                HttpUrl.parse(ApiService.base_URL)
            }
            val httpUrl: HttpUrl.Builder = request.url().newBuilder()
            val newFullUrl: HttpUrl = httpUrl
                .scheme(baseUrl!!.scheme())
                .host(baseUrl.host())
                .port(baseUrl.port())
                .build()
            return chain.proceed(builder.url(newFullUrl).build())
        }
        return chain.proceed(request)
    }
}
