/*
 * Builds Retrofit services that share one lazily built OkHttpClient. Its interceptor copies the
 * default headers into each outgoing request, so headers added after a service is built still
 * apply. The base URL, by contrast, is read when getService builds the Retrofit, so
 * setMDefaultBaseUrl has to come first.
 */
package com.jj.arcade.http

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds Retrofit services with Gson on the default base URL; every request carries the default
 * headers as they stand when it is sent.
 */
object HttpRequest {
    private var mDefaultBaseUrl = ""
    private val defaultHeaders = LinkedHashMap<String, String>()

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder().addInterceptor { chain ->
            val builder = chain.request().newBuilder()
            // Reads the map under the same lock that addDefaultHeader uses, so a request never
            // sees it half updated. header() replaces any value the request already had for that
            // name.
            synchronized(defaultHeaders) {
                defaultHeaders.forEach { (name, value) -> builder.header(name, value) }
            }
            chain.proceed(builder.build())
        }.build()
    }

    fun setMDefaultBaseUrl(baseUrl: String) {
        mDefaultBaseUrl = baseUrl
    }

    fun addDefaultHeader(name: String, value: String) {
        synchronized(defaultHeaders) {
            defaultHeaders[name] = value
        }
    }

    fun <T> getService(service: Class<T>): T {
        // A new Retrofit is built on each call from the base URL set at that moment. Services made
        // earlier keep the URL they were built with.
        return Retrofit.Builder()
            .baseUrl(mDefaultBaseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(service)
    }
}
