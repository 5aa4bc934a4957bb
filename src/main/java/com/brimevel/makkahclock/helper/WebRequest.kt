/*
 * Wraps one shared AsyncHttpClient for GET and POST calls whose relative URLs are resolved against
 * a server root. The Kotlin object's init block runs once, so the Accept header and the 60-second
 * timeout apply to every request this client sends.
 */
package com.brimevel.makkahclock.helper

import android.content.Context
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.RequestParams
import com.loopj.android.http.ResponseHandlerInterface

object WebRequest {

    private const val SERVER = "https://server.example/"

    private var client = AsyncHttpClient()

    init {
        client.addHeader("Accept", "application/json")
        client.setTimeout(60000)
    }

    fun get(context: Context, url: String,
               responseHandler: ResponseHandlerInterface) {
        client.get(context, getAbsoluteUrl(url), responseHandler)
    }

    fun post(context: Context?, url: String, params: RequestParams,
                responseHandler: ResponseHandlerInterface) {
        client.post(context, getAbsoluteUrl(url), params, responseHandler)
    }

    /**
     * The makkahclock.server system property, when set, replaces the default root; the relative
     * path is appended unchanged.
     */
    private fun getAbsoluteUrl(relativeUrl: String): String {
        return (System.getProperty("makkahclock.server") ?: SERVER) + relativeUrl
    }
}
