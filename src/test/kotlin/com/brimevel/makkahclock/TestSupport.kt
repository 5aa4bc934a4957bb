package com.brimevel.makkahclock

import android.content.Context
import android.os.Looper
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import com.brimevel.makkahclock.helper.App
import com.brimevel.makkahclock.model.PreferenceManager
import com.brimevel.makkahclock.model.SingletonHolder
import com.brimevel.makkahclock.model.database.AppDatabase
import com.brimevel.makkahclock.model.database.notes_database
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * Shared by the tests: Robolectric gives every test a new App, while static singletons outlive it.
 */
object TestSupport {
    /** One stub server for the whole run; the app reads its address from makkahclock.server. */
    val server: StubServer by lazy { StubServer.start(0) }

    /**
     * Rebinds the app's singletons to this test's App, starts WorkManager as the manifest's startup
     * provider does on a device, and points the app's servers at the stub server.
     */
    fun freshApp(): App {
        val app = RuntimeEnvironment.getApplication() as App
        val preferences = PreferenceManager::class.java.getDeclaredConstructor(Context::class.java)
            .apply { isAccessible = true }.newInstance(app)
        setStatic(SingletonHolder::class.java, "instance", preferences, PreferenceManager.Companion)
        setStatic(AppDatabase::class.java, "instance", null)
        setStatic(notes_database::class.java, "instance", null)
        setStatic(WorkManagerImpl::class.java, "sDefaultInstance", null)
        setStatic(WorkManagerImpl::class.java, "sDelegatedInstance", null)
        setStatic(AppInitializer::class.java, "sInstance", null)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.brimevel.makkahclock.androidx-startup")
        System.setProperty("makkahclock.server", server.baseUrl)
        return app
    }

    fun setStatic(type: Class<*>, field: String, value: Any?, owner: Any? = null) {
        type.getDeclaredField(field).apply { isAccessible = true }.set(owner, value)
    }

    /** Idles the main looper until done() holds, for answers that arrive from other threads. */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
