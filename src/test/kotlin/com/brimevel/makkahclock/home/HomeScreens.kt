package com.brimevel.makkahclock.home

import android.os.Looper
import android.view.View
import com.android.volley.RequestQueue
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.TestSupport
import com.brimevel.makkahclock.activity.MainActivity
import com.brimevel.makkahclock.helper.App
import com.brimevel.makkahclock.model.PreferenceManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Shared by the home-area tests: the launcher screen, its Home and Prayer tabs, and the app's network. */
object HomeScreens {

    /** Stores Makkah as the place, past the first start's IP lookup. */
    fun storedMakkah(app: App): PreferenceManager = PreferenceManager.getInstance(app).apply {
        setIsOpenedFirstTime()
        latitude = "21.4225"
        longitude = "39.8262"
        city = "Makkah"
        country = "Saudi Arabia"
    }

    /** Launches MainActivity as the launcher does. */
    fun launchMain(app: App): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    fun home(activity: MainActivity): View = activity.supportFragmentManager.findFragmentByTag("1")!!.requireView()

    /** Switches to the Prayer tab through the bottom bar and returns the tab's view. */
    fun openPrayerTab(activity: MainActivity): View {
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_prayer
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentByTag("2")!!.requireView()
    }

    /** Idles the main looper until every request the app put on its Volley queue has been answered. */
    fun awaitNetwork(app: App) {
        val queue = App::class.java.getDeclaredField("_requestQueue").apply { isAccessible = true }.get(app) as RequestQueue?
            ?: return
        val current = RequestQueue::class.java.getDeclaredField("mCurrentRequests").apply { isAccessible = true }.get(queue) as Set<*>
        TestSupport.waitFor { synchronized(current) { current.isEmpty() } }
    }

    /** Lets the Home clock tick once (it posts itself every second). */
    fun tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
}
