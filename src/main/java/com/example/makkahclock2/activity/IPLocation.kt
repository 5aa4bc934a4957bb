package com.example.makkahclock2.activity

import com.android.volley.Request
import com.brimevel.makkahclock.helper.ServiceVolley
import org.json.JSONObject

/**
 * Looks the device's public address up with an IP-geolocation service (ip-api's "json"), which
 * answers with lat, lon, city and country.
 */
object IPLocation {
    private const val IP_SERVICE = "http://ip-api.com/"

    /**
     * The handler runs on the main thread with the answer, or with null when the request fails or
     * the service reports no location.
     */
    fun getLocation(handler: (JSONObject?) -> Unit) {
        val server = System.getProperty("makkahclock.server") ?: IP_SERVICE
        ServiceVolley().call(server, "json", Request.Method.GET, JSONObject()) {
            if (it != null && it.optString("status") == "success") {
                handler(it)
            } else {
                handler(null)
            }
        }
    }
}
