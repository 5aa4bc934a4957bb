/*
 * Reports whether the active network is both available and connected. getInstance stores the
 * application context in the companion and returns the single shared instance. isOnline reads that
 * stored context, so getInstance must run first. Any exception, such as the cast failing on a null
 * context, is logged, and the previous value of connected is returned instead.
 */
package com.brimevel.makkahclock.model.events

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log

class CheckInternetState {
    private var connected: Boolean = false
    private var connectivityManager: ConnectivityManager? = null

    /**
     * Returns if internet is available or not
     */
    val isOnline: Boolean
        get() {
            try {
                connectivityManager = context?.getSystemService(
                    Context.CONNECTIVITY_SERVICE
                ) as ConnectivityManager
                val networkInfo = connectivityManager!!.activeNetworkInfo
                connected = networkInfo != null && networkInfo.isAvailable && networkInfo.isConnected
                return connected
            } catch (e: Exception) {
                println("CheckConnectivity Exception: " + e.message)
                Log.v("connectivity", e.toString())
            }
            return connected
        }

    companion object {
        private val instance =
            CheckInternetState()
        var context: Context? = null

        fun getInstance(ctx: Context): CheckInternetState {
            // Keeps the application context rather than the caller's, so the static field does not
            // hold on to an Activity.
            context = ctx.applicationContext
            return instance
        }
    }
}
