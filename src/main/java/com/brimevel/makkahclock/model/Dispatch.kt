/*
 * Runs a callback either off the main thread through AsyncTask.execute or later on the main
 * thread.
 */
package com.brimevel.makkahclock.model

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper

object Dispatch {
    fun asyncOnBackground(call: () -> Unit) {
        AsyncTask.execute {
            call()
        }
    }

    fun asyncOnMain(call: () -> Unit) {
        // Each call makes a new Handler, and post returns at once.
        Handler(Looper.getMainLooper()).post {
            call()
        }
    }
}
