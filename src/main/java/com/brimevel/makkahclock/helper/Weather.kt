/*
 * Fetches a forecast for a coordinate pair. The base URL comes from the makkahclock.server system
 * property when it is set, the path is "latitude,longitude", and units and language travel as GET
 * query parameters. The handler receives a fresh JSONObject parsed from the response text, or null
 * when the request failed.
 */
package com.brimevel.makkahclock.helper

import com.android.volley.Request
import org.json.JSONObject

class Weather {


    companion object {
        fun getWeather(latitude: String,
                       longitude: String,
                       lang: String,
                       handler: (JSONObject?) -> Unit) {
            val params = JSONObject().apply {
                put("units", "si")
                put("lang", lang)
            }

            val endPoint = "$latitude,$longitude"

            ServiceVolley().call((System.getProperty("makkahclock.server") ?: "https://api.darksky.net/") + "forecast/YOUR_DARKSKY_API_KEY/", endPoint, Request.Method.GET, params) {
                if (it == null) {
                    handler(null)
                } else {
                    handler(JSONObject(it?.toString()))
                }
            }
        }
    }
}
