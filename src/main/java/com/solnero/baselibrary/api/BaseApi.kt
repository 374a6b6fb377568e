/*
 * Supplies the Retrofit setup that API classes such as AEApi extend. One OkHttpClient lives in the
 * companion object: the first BaseApi constructor creates it, and every Retrofit built here reuses
 * it. The two Retrofit variants differ only in their converter, Gson for typed bodies and scalars
 * for raw strings. Both add the RxJava 2 call adapter and use apiHost() as the base URL.
 */
package com.solnero.baselibrary.api

import com.google.gson.Gson
import com.solnero.baselibrary.interceptor.MyInterceptor

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

open class BaseApi{

    companion object{
        var okHttpClient: OkHttpClient?=null
        var gson: Gson?=null

        /** The API host: the system property oneclickvideo.api points the app at another server. */
        fun apiHost(): String = System.getProperty("oneclickvideo.api", "https://api.example")
    }

    /**
     * In seconds; applied to the connect, read and write timeouts of the shared client.
     */
    val DEFAULT_TIMEOUT: Long = 30
    /**
     * Read on every Retrofit build, so a change to the system property reaches the next
     * getRetrofit call.
     */
    fun getBaseUrl(): String {
        return apiHost()
    }

    init {

        // Only the first instance builds the client; later instances reuse it as it is.
        if (okHttpClient == null) {
            okHttpClient = OkHttpClient.Builder()
                .addInterceptor(MyInterceptor())
                .retryOnConnectionFailure(true)
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .build()
        }
    }
    /**
     * The okHttpClient!! depends on init having run, which has happened for any instance calling
     * this.
     */
    private fun buildBaseRetrofit(): Retrofit.Builder {
        return Retrofit.Builder()
            .client(okHttpClient!!)
            .addConverterFactory(GsonConverterFactory.create())
    }


    private fun buildBaseRetrofitNoGson(): Retrofit.Builder {
        return Retrofit.Builder()
            .client(okHttpClient!!)
            .addConverterFactory(ScalarsConverterFactory.create())
    }

    fun getRetrofit(): Retrofit {
        return buildBaseRetrofit()
            .baseUrl(getBaseUrl())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    fun getRetrofitNoGson(): Retrofit {
        return buildBaseRetrofitNoGson()
            .baseUrl(getBaseUrl())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }
}
