/*
 * Drives MainActivity under Robolectric to check its bottom-navigation tabs, its back handling,
 * recreation, and the screens its buttons launch. Each test builds the activity through start(),
 * which also drains the main looper, so queued work has run before any check. Tabs are identified
 * by the fragment tags in tabs. shown() turns "which tab is open" into a list of visible tags, so
 * every check on the open tab compares lists. setUp writes a place into the preferences of a fresh
 * app before any activity exists.
 */
package com.brimevel.makkahclock.main

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.TestSupport
import com.brimevel.makkahclock.activity.AlarmActivity
import com.brimevel.makkahclock.activity.CountDown
import com.brimevel.makkahclock.activity.MainActivity
import com.brimevel.makkahclock.activity.QiblaActivity
import com.brimevel.makkahclock.activity.SettingsActivity
import com.brimevel.makkahclock.activity.StopWatchActivityNew
import com.brimevel.makkahclock.helper.App
import com.brimevel.makkahclock.model.PreferenceManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    // Fragment tags MainActivity gives its tabs, by menu item.
    private val tabs = listOf(
        R.id.navigation_home to "1", R.id.navigation_prayer to "2", R.id.navigation_convertor to "3",
        R.id.navigation_organizer to "4", R.id.navigation_daily to "5"
    )

    @Before
    fun setUp() {
        // The place is stored before start() builds MainActivity, so every activity in these tests
        // launches with a location, city and country already recorded.
        val preferences = PreferenceManager.getInstance(TestSupport.freshApp())
        preferences.latitude = "21.4225"
        preferences.longitude = "39.8262"
        preferences.city = "Makkah"
        preferences.country = "Saudi Arabia"
    }

    /**
     * setup() takes the activity through create, start, post-create, resume and visible. idle()
     * then runs what those steps left queued on the main looper.
     */
    private fun start(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

    /**
     * Runs the tasks now due on the main looper. Tests call it after each action that may queue
     * work, so the following assertion sees the result.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The !! turns a missing tag into an immediate NullPointerException rather than a vaguer
     * assertion later.
     */
    private fun MainActivity.tab(tag: String): Fragment = supportFragmentManager.findFragmentByTag(tag)!!

    /**
     * Keeps the order of tabs, so with one tab open the result is a one-element list such as
     * ["3"]. Every tag must resolve to a fragment, or tab() throws.
     */
    private fun MainActivity.shown(): List<String> = tabs.map { it.second }.filter { tab(it).isVisible }

    @Test
    fun startsOnHomeSwitchesTabsAndBackReturnsHome() {
        // Expected flow: home is selected on launch, and each item in turn shows only its own
        // fragment. Back from another tab returns to home, and back on home finishes.
        val activity = start().get()
        assertTrue(activity.application is App)
        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)
        assertEquals(View.VISIBLE, navigation.visibility)
        assertEquals(5, navigation.menu.size())
        assertEquals(R.id.navigation_home, navigation.selectedItemId)
        assertEquals(listOf("1"), activity.shown())

        // drop(1) + first() visits tags 2, 3, 4, 5 and then 1, so switching back to the first tab
        // is checked too.
        for ((item, tag) in tabs.drop(1) + tabs.first()) {
            navigation.selectedItemId = item
            idle()
            assertEquals(listOf(tag), activity.shown())
        }

        // Daily is opened so the first back press has a non-home tab to leave. That press must
        // only switch to home and leave the activity running.
        navigation.selectedItemId = R.id.navigation_daily
        idle()
        activity.onBackPressed()
        idle()
        assertEquals(listOf("1"), activity.shown())
        assertEquals(R.id.navigation_home, navigation.selectedItemId)
        assertFalse(activity.isFinishing)

        // isFinishing is read without idling, so the finish must happen within the back call
        // itself.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun recreationKeepsOneOfEachTabAndTheOpenTab() {
        // After switching to the convertor tab and recreating, each tag must exist exactly once
        // among the fragments, and tag 3 must still be the only one shown.
        val controller = start()
        controller.get().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_convertor
        idle()
        controller.recreate()
        idle()
        val activity = controller.get()
        val tags = tabs.map { it.second }
        // Sorting both sides compares the tags as a multiset, so a duplicate (e.g. two fragments
        // tagged "1") makes the lengths differ. The filter ignores fragments with other tags.
        assertEquals(tags.sorted(), activity.supportFragmentManager.fragments.mapNotNull { it.tag }.filter { it in tags }.sorted())
        assertEquals(listOf("3"), activity.shown())
        // Checks that the bar still switches among the fragments restored by recreation.
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_home
        idle()
        assertEquals(listOf("1"), activity.shown())
    }

    @Test
    fun organizerIconsOpenTheirScreensAndEveryTabOpensSettings() {
        // Clicks only record intents; Robolectric does not start the target activities. Each
        // intent is read back from the shadow's queue of started activities.
        val activity = start().get()
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_organizer
        idle()
        // requireView throws if the organizer fragment has no view yet, which would fail the test
        // here.
        val organizer = activity.tab("4").requireView()
        // The label is compared with the string resource, so the check holds for whatever text the
        // current locale resolves.
        assertEquals(activity.getString(R.string.timer), organizer.findViewById<TextView>(R.id.timerTxt).text.toString())
        val screens = mapOf(
            R.id.timerIcon to CountDown::class.java, R.id.stopWatchIcon to StopWatchActivityNew::class.java,
            R.id.qiblaIcon to QiblaActivity::class.java, R.id.alarmIcon to AlarmActivity::class.java
        )
        for ((icon, screen) in screens) {
            organizer.findViewById<View>(icon).performClick()
            // nextStartedActivity removes the intent it returns, so each click is matched against
            // its own intent in map order.
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }

        // Each tab's fragment, visible or hidden, has a view with its own settings button, so each
        // can be clicked directly without switching tabs.
        for ((_, tag) in tabs) {
            activity.tab(tag).requireView().findViewById<Button>(R.id.btnSettings).performClick()
            assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }
}
