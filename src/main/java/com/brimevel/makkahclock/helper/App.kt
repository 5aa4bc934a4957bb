/*
 * Holds application-wide state. It keeps a single Volley request queue that is built lazily on
 * first use, and a static handle to the running Application that is set in onCreate. A
 * localization delegate wraps both the base context and the application context, with English as
 * the default language. ServiceVolley reaches the queue through instance, which stays null until
 * onCreate runs, so requests made before then are never added.
 */
package com.brimevel.makkahclock.helper

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import com.akexorcist.localizationactivity.core.LocalizationApplicationDelegate
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import net.time4j.android.ApplicationStarter
import java.util.Locale

class App : Application() {
    private val localizationDelegate = LocalizationApplicationDelegate()
    private var _requestQueue: RequestQueue? = null

    /**
     * Built on first access from the localized application context and then reused, so every
     * request shares one queue.
     */
    private val requestQueue: RequestQueue?
        get() {
            if (_requestQueue == null) {
                _requestQueue = Volley.newRequestQueue(applicationContext)
            }

            return _requestQueue
        }

    override fun onCreate() {
        super.onCreate()
        instance = this

        ApplicationStarter.initialize(this, true)
    }

    /**
     * Requests are grouped by tag so that cancelPendingRequests can drop them together. An empty
     * tag falls back to this class's simple name, the same tag the one-argument overload sets.
     */
    fun <T> addToRequestQueue(request: Request<T>, tag: String) {
        // set the default tag if tag is empty
        request.tag = if (TextUtils.isEmpty(tag)) TAG else tag
        this.requestQueue?.add(request)
    }


    fun <T> addToRequestQueue(request: Request<T>) {
        request.tag = TAG
        this.requestQueue?.add(request)
    }

    fun cancelPendingRequests(tag: Any) {
        if (requestQueue != null) {
            requestQueue!!.cancelAll(tag)
        }
    }

    /**
     * The delegate records English as the default language and returns a wrapped context, which
     * the framework then uses as the base context.
     */
    override fun attachBaseContext(base: Context) {
        localizationDelegate.setDefaultLanguage(base, Locale.ENGLISH)
        super.attachBaseContext(localizationDelegate.attachBaseContext(base))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        localizationDelegate.onConfigurationChanged(this)
    }

    val isDebug: Boolean
        get() {

            var packageName: String? = applicationContext.packageName
            return packageName != null && packageName.endsWith(".debug1")
        }


    override fun getApplicationContext(): Context {
        val context = super.getApplicationContext()
        return localizationDelegate.getApplicationContext(context)
    }

    companion object {
        private val TAG = App::class.java
            .simpleName

        /**
         * The getter is synchronized; the value is null until onCreate assigns it.
         */
        @get:Synchronized
        var instance: App? = null
            private set
    }
}
