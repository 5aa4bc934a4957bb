/*
 * Checks that each of the daily fragment's three icons starts its own screen. The fragment is
 * added with commitNow, so its view exists at once. Each icon is then clicked in turn, and the
 * started activity is taken from Robolectric's queue. nextStartedActivity consumes one entry per
 * call, so the click order must match the order of the expected class names.
 */
package com.brimevel.makkahclock.daily

import androidx.fragment.app.FragmentActivity
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.TestSupport
import com.brimevel.makkahclock.activity.EventsActivity
import com.brimevel.makkahclock.activity.GalleryActivity
import com.brimevel.makkahclock.activity.HadithAndQuotesActivity
import com.brimevel.makkahclock.fragment.DailyFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DailyFragmentTest {

    @Test
    fun iconsOpenHadithGalleryAndEvents() {
        TestSupport.freshApp()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = DailyFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        val opened = listOf(R.id.quoteIcon, R.id.galleryIcon, R.id.eventsIcon).map {
            fragment.requireView().findViewById<android.view.View>(it).performClick()
            shadowOf(activity).nextStartedActivity.component!!.className
        }
        assertEquals(listOf(HadithAndQuotesActivity::class.java.name, GalleryActivity::class.java.name,
            EventsActivity::class.java.name), opened)
    }
}
