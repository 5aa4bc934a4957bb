/*
 * Checks the Prayer tab of MainActivity with Makkah stored. The seven shown times must equal
 * MakkahPrayer's times for the place and day, formatted "hh:mm a". A day is picked through the
 * DatePickerDialog, and a place through a result faked as if from the location picker. The tab
 * applies picks on a delay, so each pick is followed by advancing the main looper 600 ms. The bell
 * test flips each prayer's alarm flag and icon, then reopens the activity to check the flags were
 * kept.
 */
package com.brimevel.makkahclock.home

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.location.Address
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.TestSupport
import com.brimevel.makkahclock.helper.App
import com.brimevel.makkahclock.model.PreferenceManager
import com.brimevel.makkahclock.model.prayer.MakkahPrayer
import com.brimevel.makkahclock.model.prayer.adhan.Prayer
import com.schibstedspain.leku.LocationPickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** The Prayer tab's times, date and place pickers, and notification bells. */
@RunWith(RobolectricTestRunner::class)
class PrayerTimesTest {
    private lateinit var app: App
    private lateinit var prefs: PreferenceManager
    /**
     * The order must match the list built in expectedTimes: qiyam, fajr, sunrise, dhuhr, asr,
     * maghrib, isha.
     */
    private val timeIds = listOf(R.id.ptImsakTime, R.id.ptFajrTime, R.id.ptSunriseTime, R.id.ptDuhurTime, R.id.ptAsrTime, R.id.ptMaghribTime, R.id.ptIshaaTime)

    @Before
    fun setUp() {
        app = TestSupport.freshApp()
        prefs = HomeScreens.storedMakkah(app)
    }

    private fun shownTimes(tab: View) = timeIds.map { tab.findViewById<TextView>(it).text.toString() }

    /** The seven times for the place and day, by the app's own prayer calculation. */
    private fun expectedTimes(latitude: String, longitude: String, day: Date): List<String> {
        // The format and default locale must match the tab's own formatting, or equal times would
        // compare as different strings.
        val format = SimpleDateFormat("hh:mm a", Locale.getDefault())
        val times = MakkahPrayer.instance.calculatePrayers(latitude, longitude, day)
        return listOf(times.qiyam, times.fajr, times.sunrise, times.dhuhr, times.asr, times.maghrib, times.isha).map { format.format(it) }
    }

    /**
     * Advancing looper time by 600 ms runs any update the tab posted with a shorter delay.
     */
    private fun waitForDelayedUpdate() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /** Picks the day three months from today in the tab's date picker. */
    private fun pickDay(tab: View): Calendar {
        tab.findViewById<View>(R.id.pt_select_date).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Three months away the times differ from today's, which the first test relies on.
        val day = Calendar.getInstance().apply { add(Calendar.MONTH, 3) }
        // Calendar.MONTH is zero-based, and updateDate also takes a zero-based month, so it is
        // passed unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitForDelayedUpdate()
        return day
    }

    @Test
    fun showsTheTimesForTheStoredPlaceAndForAPickedDay() {
        val tab = HomeScreens.openPrayerTab(HomeScreens.launchMain(app).get())
        val today = shownTimes(tab)
        assertEquals(expectedTimes("21.4225", "39.8262", Date()), today)
        assertEquals("Makkah, Saudi Arabia", tab.findViewById<TextView>(R.id.currentLocation).text.toString())

        val day = pickDay(tab)

        assertEquals(SimpleDateFormat("EEEE d MMMM, yyyy", Locale.getDefault()).format(day.time), tab.findViewById<TextView>(R.id.selectedDate).text.toString())
        assertEquals(expectedTimes("21.4225", "39.8262", day.time), shownTimes(tab))
        // Without this check, a pick that was ignored would still pass if both expectations
        // happened to match today.
        assertNotEquals(today, shownTimes(tab))
    }

    @Test
    fun aPickedPlaceGivesItsTimesAndCityAlsoForAPickedDay() {
        val controller = HomeScreens.launchMain(app)
        val activity = controller.get()
        val tab = HomeScreens.openPrayerTab(activity)
        fun pickMedina() {
            tab.findViewById<View>(R.id.select_location).performClick()
            // The tab must start LocationPickerActivity for a result, and this request is answered
            // below.
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(LocationPickerActivity::class.java.name, request.component!!.className)
            // The extras carry latitude, longitude and an Address whose locality and country make
            // the shown place text.
            val picked = Intent().putExtra("latitude", 24.5247).putExtra("longitude", 39.5692)
                .putExtra("address", Address(Locale.ENGLISH).apply { locality = "Medina"; countryName = "Saudi Arabia" })
            // The result is fed through the activity, so the tab receives it as it would from the
            // picker.
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, picked)
        }
        pickMedina()
        waitForDelayedUpdate()

        assertEquals("Medina, Saudi Arabia", tab.findViewById<TextView>(R.id.currentLocation).text.toString())
        assertEquals(expectedTimes("24.5247", "39.5692", Date()), shownTimes(tab))
        val day = pickDay(tab)
        // Picking a day after a place keeps the picked place rather than going back to the stored
        // one.
        assertEquals("Medina, Saudi Arabia", tab.findViewById<TextView>(R.id.currentLocation).text.toString())
        assertEquals(expectedTimes("24.5247", "39.5692", day.time), shownTimes(tab))

        // A result whose screen is gone before its delayed update shows nothing and does not crash.
        pickMedina()
        // The activity is destroyed before the delayed update from this second pick runs. The test
        // passes as long as that update does not crash.
        controller.pause().stop().destroy()
        waitForDelayedUpdate()
    }

    @Test
    fun eachBellFlipsItsFlagAndIconAndTheStateIsKept() {
        val bells = mapOf(Prayer.QIYAM to R.id.imsak_not, Prayer.FAJR to R.id.fajr_not, Prayer.SUNRISE to R.id.sunrise_not,
            Prayer.DHUHR to R.id.duhur_not, Prayer.ASR to R.id.asr_not, Prayer.MAGHRIB to R.id.maghrib_not, Prayer.ISHA to R.id.ishaa_not)
        // createdFromResId gives the drawable resource an ImageView was set from, so icons can be
        // compared by id.
        fun icon(tab: View, id: Int) = shadowOf(tab.findViewById<ImageView>(id).drawable).createdFromResId
        val first = HomeScreens.launchMain(app)
        val tab = HomeScreens.openPrayerTab(first.get())
        bells.forEach { (prayer, id) ->
            assertEquals(R.drawable.ic_notification_on, icon(tab, id))
            tab.findViewById<View>(id).performClick()
            assertFalse(prefs.isPrayerAlarmOn(prayer.name))
            assertEquals(R.drawable.ic_notification_off, icon(tab, id))
        }
        // Tapping Fajr a second time turns it back on, so after reopening only Fajr is on.
        tab.findViewById<View>(R.id.fajr_not).performClick()
        first.pause().stop().destroy()

        // A new activity reads the stored flags, which shows the state outlives the first screen.
        val reopened = HomeScreens.openPrayerTab(HomeScreens.launchMain(app).get())
        bells.forEach { (prayer, id) ->
            val on = prayer == Prayer.FAJR
            assertEquals(on, prefs.isPrayerAlarmOn(prayer.name))
            assertEquals(if (on) R.drawable.ic_notification_on else R.drawable.ic_notification_off, icon(reopened, id))
        }
    }
}
