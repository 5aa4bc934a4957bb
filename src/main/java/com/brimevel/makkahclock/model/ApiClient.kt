package com.brimevel.makkahclock.model

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Retrofit client for APIService on the content server (Utils.webUrl, or the
 * makkahclock.server setting when it is set). Callbacks run on the main thread.
 */
object ApiClient {
    private var retrofit: Retrofit? = null

    val client: Retrofit
        get() {
            val baseUrl = System.getProperty("makkahclock.server") ?: Utils.webUrl
            // A new client is built only when the address changes.
            if (retrofit?.baseUrl()?.toString() != baseUrl) {
                val mainHandler = Handler(Looper.getMainLooper())
                retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor { mainHandler.post(it) }
                    .build()
            }
            return retrofit!!
        }
}
