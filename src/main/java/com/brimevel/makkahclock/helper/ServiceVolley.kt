/*
 * Sends one JSON request through the shared Volley queue held by App and hands the response, or
 * null on failure, to a callback. For GET, the params object is flattened into a query string
 * appended to basePath plus path, and the same object is also passed to the request as its body. A
 * non-null customBasePath overwrites basePath on this instance, so later calls on the same object
 * keep using that base.
 */
package com.brimevel.makkahclock.helper

import android.util.Log
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject
import java.util.HashMap

class ServiceVolley {

    val TAG = ServiceVolley::class.java.simpleName

    /* Adhan Api v1 Source: "http://api.aladhan.com/" */
    var basePath: String = "http://api.aladhan.com/v1/"
    fun call(
            customBasePath: String?,
            path: String,
            method: Int,
            params: JSONObject,
            completionHandler: (JSONObject?) -> Unit
    ) {
        basePath = customBasePath ?: basePath
        var strParams = ""

        /* GET method is for requests, list of parameters in URL*/
        if (method == Request.Method.GET) {
            strParams = parseQueryString(params)
        }
        // With basePath "b/", path "p" and params {units: si}, a GET builds "b/p?units=si".
        val url = basePath + path + strParams

        val jsonObjReq: JsonObjectRequest = object : JsonObjectRequest(method
                , url
                , params, Response.Listener { response ->
            Log.d(TAG, "Post request " + url + " OK! Response: " + response)
            try {
                completionHandler(response)
            } catch (e: Exception) {
            }
        }, Response.ErrorListener { error ->
            VolleyLog.e(TAG, "Post request " + url + " fail! Error: " + error.message)
            // Success and failure end in the same callback; null is the only failure signal the
            // caller receives.
            completionHandler(null)
        }) {

            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["Content-Type"] = "application/json"
                return headers
            }
        }

        App.instance?.addToRequestQueue(jsonObjReq, TAG)
    }

    /**
     * Joins each key=value pair with "&" behind a leading "?", then drops the last character. For
     * example, {a:1, b:2} gives "?a=1&b=2", and an empty object leaves "?", which is cut to an
     * empty string.
     */
    private fun parseQueryString(jsonObj: JSONObject): String {
        val keys = jsonObj.keys()
        var strParams = "?"
        while (keys.hasNext()) {
            val key = keys.next()
            strParams += key + "=" + jsonObj[key] + "&"
        }
        strParams = strParams.substring(0, strParams.length - 1)

        return strParams
    }

}
