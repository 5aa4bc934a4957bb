package com.brimevel.makkahclock

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brimevel.makkahclock.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start command (README), not a test: launches the launcher activity with the stub server, lets it
 * settle and prints the texts of the screen it shows. Left out of the test run by the app pom.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        TestSupport.freshApp()
        println("stub server: ${TestSupport.server.baseUrl}")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets the network answers arrive and the screen's clocks tick for a few seconds.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
        println("screen: ${activity.javaClass.simpleName}")
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
