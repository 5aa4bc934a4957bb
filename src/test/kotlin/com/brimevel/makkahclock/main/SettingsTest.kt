/*
 * Checks SettingsActivity under Robolectric: the language chooser, the per-prayer notification
 * switches, and how MainActivity's texts follow a language change. choose() clicks the language
 * row, picks an item in the latest alert dialog and idles, then returns the activity the
 * controller now holds. back() mimics a return to a stopped MainActivity by driving both
 * controllers' lifecycles by hand, because Robolectric moves each activity only when told. The
 * shared preference instance is written by the screens and read by the assertions, so setUp stores
 * the place before any screen opens.
 */
package com.brimevel.makkahclock.main

import android.os.Looper
import android.widget.Switch
import android.widget.TextView
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.TestSupport
import com.brimevel.makkahclock.activity.MainActivity
import com.brimevel.makkahclock.activity.SettingsActivity
import com.brimevel.makkahclock.model.Language
import com.brimevel.makkahclock.model.PreferenceManager
import com.brimevel.makkahclock.model.prayer.adhan.Prayer
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * The instance getInstance returns for the fresh app. Tests read it after clicks and write it
     * between lifecycle steps.
     */
    private lateinit var preferences: PreferenceManager

    /**
     * Pairs each switch id with the prayer whose alarm flag it is expected to write, in list order
     * starting with the Imsak switch and QIYAM.
     */
    private val switches = listOf(
        R.id.notificationSwitchImsak to Prayer.QIYAM, R.id.notificationSwitchFajr to Prayer.FAJR,
        R.id.notificationSwitchSunrise to Prayer.SUNRISE, R.id.notificationSwitchDuhar to Prayer.DHUHR,
        R.id.notificationSwitchAsr to Prayer.ASR, R.id.notificationSwitchMaghrib to Prayer.MAGHRIB,
        R.id.notificationSwitchIshaa to Prayer.ISHA
    )

    @Before
    fun setUp() {
        preferences = PreferenceManager.getInstance(TestSupport.freshApp())
        preferences.latitude = "21.4225"
        preferences.longitude = "39.8262"
        preferences.city = "Makkah"
        preferences.country = "Saudi Arabia"
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * No idle here, unlike choose(); the switch tests read views straight after setup.
     */
    private fun open(): ActivityController<SettingsActivity> =
        Robolectric.buildActivity(SettingsActivity::class.java).setup()

    /** Opens the language dialog, picks the item and lets the screen recreate itself. */
    private fun choose(controller: ActivityController<SettingsActivity>, item: Int): SettingsActivity {
        controller.get().findViewById<android.view.View>(R.id.linearLanguage).performClick()
        // Item 0 stores ENGLISH and item 1 stores ARABIC, as the assertions after each choice
        // show.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
        idle()
        // After idling, get() returns the activity the controller holds now, which is the
        // recreated one if the choice recreated the screen.
        return controller.get()
    }

    private fun SettingsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Back from Settings: MainActivity, stopped beneath it, comes to the front again. */
    private fun back(settings: ActivityController<SettingsActivity>, main: ActivityController<MainActivity>): MainActivity {
        // The order mirrors a real return: settings pauses, main restarts and resumes, and only
        // then is settings stopped and destroyed. Whatever MainActivity does on restart and resume
        // therefore runs before its texts are read.
        settings.get().onBackPressed()
        settings.pause()
        main.restart().resume()
        idle()
        settings.stop().destroy()
        return main.get()
    }

    /** The Home item of the bar and the Organizer tab's timer label. */
    private fun MainActivity.texts() = listOf(
        findViewById<BottomNavigationView>(R.id.navigation).menu.findItem(R.id.navigation_home).title.toString(),
        supportFragmentManager.findFragmentByTag("4")!!.requireView().findViewById<TextView>(R.id.timerTxt).text.toString()
    )

    @Test
    fun arabicIsSavedShownAndKeptForMainUntilEnglishIsChosen() {
        // The first-time flag is recorded before MainActivity is built, so its launch runs with
        // that flag already set.
        preferences.setIsOpenedFirstTime()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        // With no language chosen yet, MainActivity shows the English texts.
        assertEquals(listOf("Home", "Timer"), main.get().texts())
        // Main is paused and stopped as it would be under a newly opened screen, so back() can
        // restart it later.
        main.pause().stop()
        val controller = open()
        // In English the coordinates are joined by a comma and a space.
        assertEquals("21.4225, 39.8262", controller.get().text(R.id.locationLatLong))

        // Item 1 stores ARABIC and the screen comes back localised: language name, action bar
        // title and switch labels. The coordinates switch to Arabic-Indic digits separated by a
        // space instead of the comma, while city and country stay as stored.
        val arabic = choose(controller, 1)
        assertEquals(Language.ARABIC, preferences.language)
        assertEquals("العربية", arabic.text(R.id.languageName))
        assertEquals("الإعدادات", arabic.supportActionBar!!.title.toString())
        assertEquals("الفجر", arabic.findViewById<Switch>(R.id.notificationSwitchFajr).text.toString())
        assertEquals("٢١.٤٢٢٥ ٣٩.٨٢٦٢", arabic.text(R.id.locationLatLong))
        assertEquals("Makkah, Saudi Arabia", arabic.text(R.id.locationName))

        // Main was stopped throughout the change, yet after coming back its bar item and organizer
        // label must show the Arabic texts.
        assertEquals(listOf("الرئيسية", "المؤقت"), back(controller, main).texts())

        // The second round opens a new SettingsActivity and picks item 0 to return to English. The
        // coordinates go back to the comma form.
        main.pause().stop()
        val again = open()
        val english = choose(again, 0)
        assertEquals(Language.ENGLISH, preferences.language)
        assertEquals("English", english.text(R.id.languageName))
        assertEquals("Settings", english.supportActionBar!!.title.toString())
        assertEquals("21.4225, 39.8262", english.text(R.id.locationLatLong))
        assertEquals(listOf("Home", "Timer"), back(again, main).texts())
    }

    @Test
    fun eachSwitchStoresItsPrayerAndReopensWithTheStoredState() {
        val activity = open().get()
        // Every flag starts on; switching off every other one shows which key each switch writes.
        val off = switches.filterIndexed { index, _ -> index % 2 == 0 }.map { it.second }
        // off holds indexes 0, 2, 4 and 6, i.e. QIYAM, SUNRISE, ASR and ISHA. Each switch must
        // start checked, and a click must write its flag at once, because preferences are read
        // with no lifecycle step in between.
        for ((id, prayer) in switches) {
            val switch = activity.findViewById<Switch>(id)
            assertEquals(true, switch.isChecked)
            if (prayer in off) switch.performClick()
        }
        for ((_, prayer) in switches) {
            // The prayer name is the assertion message, so a failure names the switch that wrote
            // the wrong key.
            assertEquals(prayer.name, prayer !in off, preferences.isPrayerAlarmOn(prayer.name))
        }

        // A second activity over the same preferences must show each stored flag, so the switches
        // are checked as set from storage.
        val reopened = open().get()
        for ((id, prayer) in switches) {
            assertEquals(prayer.name, prayer !in off, reopened.findViewById<Switch>(id).isChecked)
        }
    }

    @Test
    fun returningToSettingsShowsFlagsChangedElsewhere() {
        // The flag changes while the screen is paused, so only work done on resume can bring the
        // ASR switch in line.
        val controller = open()
        controller.pause()
        preferences.setIsPrayerAlarmOn(Prayer.ASR.name, false)
        controller.resume()
        assertEquals(false, controller.get().findViewById<Switch>(R.id.notificationSwitchAsr).isChecked)
        // The stored flag must still be false, so updating the switch on resume did not write the
        // old checked state back.
        assertEquals(false, preferences.isPrayerAlarmOn(Prayer.ASR.name))
    }
}
