/*
 * Each service is built lazily on first use, so every base URL gets one Retrofit instance that is
 * then reused.
 */
package com.fenrarex.jjyl.repository.request

import com.fenrarex.jjyl.network.ApiService
import com.fenrarex.jjyl.util.ChangeBaseUrlInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Retrofit services on ApiService's three base URLs, sharing one OkHttp client. */
object HttpRequestManger {
    /**
     * Built once on first access; ChangeBaseUrlInterceptor runs on every request of all three
     * services.
     */
    private val client by lazy { OkHttpClient.Builder().addInterceptor(ChangeBaseUrlInterceptor()).build() }

    private fun create(baseUrl: String): ApiService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    /**
     * JvmName renames the property getter so it does not clash on the JVM with the explicit
     * getApiService() below.
     */
    @get:JvmName("apiService")
    val apiService: ApiService by lazy { create(ApiService.Base_URL) }

    fun getApiService(): ApiService = apiService

    val apiServiceForMedicalCare: ApiService by lazy { create(ApiService.BASE_URL_FOR_MEDICAL_CARE) }

    val apiServiceFoHomeService: ApiService by lazy { create(ApiService.BASE_URL_FOR_HOME_SERVICE) }
}
