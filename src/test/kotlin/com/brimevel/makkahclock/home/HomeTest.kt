/*
 * Checks the Home tab of MainActivity with Makkah stored as the place. The place title and weather
 * come from the network, and the next-prayer and current-prayer lines are compared with what
 * MakkahPrayer computes for the same moment. The expected lines are computed just before and just
 * after a one-second clock tick. Either result is accepted, so a minute turning over during the
 * tick does not fail the test. placeWithDhuhrIn moves the stored longitude and the default time
 * zone so that Dhuhr falls at a chosen offset from now. tearDown puts back the JVM's time zone and
 * locale afterwards.
 */
package com.brimevel.makkahclock.home

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.akexorcist.localizationactivity.core.LocalizationApplicationDelegate
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.TestSupport
import com.brimevel.makkahclock.activity.MainActivity
import com.brimevel.makkahclock.helper.App
import com.brimevel.makkahclock.model.Language
import com.brimevel.makkahclock.model.PreferenceManager
import com.brimevel.makkahclock.model.prayer.MakkahPrayer
import com.brimevel.makkahclock.model.prayer.adhan.Prayer
import com.example.makkahclock2.fragment.HomeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone

/** The Home tab's place, next and current prayer, and weather. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private lateinit var app: App
    private lateinit var prefs: PreferenceManager
    /**
     * The defaults are captured when the test instance is built, before any test changes them, so
     * tearDown can restore them.
     */
    private val timeZone: TimeZone = TimeZone.getDefault()
    private val locale: Locale = Locale.getDefault()

    @Before
    fun setUp() {
        app = TestSupport.freshApp()
        // Storing the place also marks the first start as done, so no IP lookup replaces Makkah.
        prefs = HomeScreens.storedMakkah(app)
    }

    @After
    fun tearDown() {
        TimeZone.setDefault(timeZone)
        Locale.setDefault(locale)
    }

    private fun text(activity: MainActivity, id: Int) = HomeScreens.home(activity).findViewById<TextView>(id).text.toString()

    private fun name(prayer: Prayer): String {
        // Friday is judged from the default calendar, which uses the time zone that
        // placeWithDhuhrIn may have changed. On Friday, Dhuhr reads as the Juma string.
        val friday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY
        return app.getString(when (prayer) {
            Prayer.QIYAM -> R.string.imsak
            Prayer.FAJR -> R.string.fajr_prayer
            Prayer.SUNRISE -> R.string.sunrise
            Prayer.DHUHR -> if (friday) R.string.juma_prayer else R.string.duhur_prayer
            Prayer.ASR -> R.string.asr_prayer
            Prayer.MAGHRIB -> R.string.magrib_prayer
            Prayer.ISHA -> R.string.ishaa_prayer
            // NONE returns an empty name straight out of the function without a string lookup.
            Prayer.NONE -> return ""
        })
    }

    /** What the next-prayer line reads now, by the app's own prayer calculation. */
    private fun expectedNext(): String = MakkahPrayer.instance.nextPrayer().let { "${it.diff} ${app.getString(R.string.to)} ${name(it.prayer)}" }

    /** What the current-prayer line reads now (null: hidden), by the app's own prayer calculation. */
    private fun expectedCurrent(): String? {
        // start is null when there is no current prayer, and the line is then expected to be
        // hidden.
        val (prayer, start) = MakkahPrayer.instance.timeForCurrentPrayer()
        // Integer division truncates to whole minutes, so 89 seconds since the start gives 1 and
        // reads "started 1 minute ago".
        val minutes = (Date().time - (start ?: return null).time) / 60000
        return when {
            // From the 30th whole minute on the line is hidden. 29 minutes 59 seconds still counts
            // as 29 and is shown.
            minutes >= 30 -> null
            minutes == 0L -> "${name(prayer)} just started"
            minutes == 1L -> "${name(prayer)} started 1 minute ago"
            else -> "${name(prayer)} started $minutes minutes ago"
        }
    }

    /** Ticks the clock once and checks both prayer lines, allowing for a minute turning over meanwhile. */
    private fun tickAndCheckPrayers(activity: MainActivity) {
        val before = expectedNext() to expectedCurrent()
        HomeScreens.tick()
        val after = expectedNext() to expectedCurrent()
        val current = HomeScreens.home(activity).findViewById<TextView>(R.id.currentPrayerText)
        // A hidden current line is mapped to null, so it compares equal with expectedCurrent's
        // null.
        val shown = text(activity, R.id.nextPrayerTime) to (if (current.visibility == View.VISIBLE) current.text.toString() else null)
        assertTrue("$shown, expected $before", shown == before || shown == after)
    }

    /** Sets the stored place (and the device's time zone to its hour) so that Dhuhr there falls at now + minutes. */
    private fun placeWithDhuhrIn(minutes: Long) {
        val target = System.currentTimeMillis() + minutes * 60000
        var longitude = 0.0
        repeat(6) {
            // The zone offset is the longitude rounded to whole hours at 15 degrees per hour. For
            // example, 39.8 / 15 = 2.65 rounds to 3, which gives UTC+3.
            TimeZone.setDefault(SimpleTimeZone(Math.round(longitude / 15).toInt() * 3600000, "place"))
            val dhuhr = MakkahPrayer.instance.calculatePrayers("21.4225", longitude.toString(), Date()).dhuhr
            // A Dhuhr later than the target moves the place east. For example, Dhuhr 8 minutes
            // late gives 480000 / 240000 = 2 degrees added.
            longitude += (dhuhr.time - target) / 240000.0 // the sun passes 1 degree of longitude in 4 minutes
            // The wrap keeps the longitude within -180..180 after a large correction.
            if (longitude > 180) longitude -= 360 else if (longitude < -180) longitude += 360
        }
        // The final pass changed the longitude after setting the zone, so the zone is set once
        // more for the stored value.
        TimeZone.setDefault(SimpleTimeZone(Math.round(longitude / 15).toInt() * 3600000, "place"))
        prefs.longitude = longitude.toString()
        // This checks that the app's own calculation from the stored preferences really puts Dhuhr
        // within a minute of the target.
        assertTrue(Math.abs(MakkahPrayer.instance.calculatePrayers().dhuhr.time - target) < 60000)
    }

    @Test
    fun homeShowsPlaceNextAndCurrentPrayerAndWeather() {
        val activity = HomeScreens.launchMain(app).get()
        // Weather arrives asynchronously, so the temperature text stays empty until its answer is
        // shown.
        TestSupport.waitFor { text(activity, R.id.home_temp).isNotEmpty() }

        assertEquals("Makkah, Saudi Arabia", text(activity, R.id.titleLocal))
        assertEquals("31.46 °", text(activity, R.id.home_temp))
        assertEquals("Clear", text(activity, R.id.home_weather))
        tickAndCheckPrayers(activity)
    }

    @Test
    fun dhuhrIsNamedJumaOnFridayAndShownAsCurrentForItsFirst30Minutes() {
        val activity = HomeScreens.launchMain(app).get()

        // Two hours ahead, the next-prayer line must name Dhuhr, or Juma on a Friday.
        placeWithDhuhrIn(120)
        tickAndCheckPrayers(activity)
        assertTrue(text(activity, R.id.nextPrayerTime).endsWith(name(Prayer.DHUHR)))

        // Ten minutes after Dhuhr lies inside the 30-minute window, so Dhuhr shows as current and
        // Asr is next.
        placeWithDhuhrIn(-10)
        tickAndCheckPrayers(activity)
        assertTrue(text(activity, R.id.currentPrayerText).startsWith(name(Prayer.DHUHR) + " started"))
        assertTrue(text(activity, R.id.nextPrayerTime).endsWith(" to Asr"))

        // Forty minutes after Dhuhr is past the window, so the current line is INVISIBLE rather
        // than GONE.
        placeWithDhuhrIn(-40)
        tickAndCheckPrayers(activity)
        assertEquals(View.INVISIBLE, HomeScreens.home(activity).findViewById<View>(R.id.currentPrayerText).visibility)
    }

    @Test
    fun weatherComesInTheChosenLanguageAndAFailureLeavesIt() {
        prefs.language = Language.ARABIC
        // Both the app's stored language and the localization library's kept language are set
        // before launch.
        LocalizationApplicationDelegate.keepLanguage(app, "ar")
        val controller = HomeScreens.launchMain(app)
        val activity = controller.get()
        TestSupport.waitFor { text(activity, R.id.home_temp).isNotEmpty() }
        assertEquals("صافٍ", text(activity, R.id.home_weather))
        // The same temperature as in English is expected, written in the Arabic locale's digits
        // and decimal separator.
        assertEquals("٣١٫٤٦ °", text(activity, R.id.home_temp))

        // The next request goes to a path the server does not serve, so the refresh fails.
        System.setProperty("makkahclock.server", TestSupport.server.baseUrl + "no-such-service/")
        (activity.supportFragmentManager.findFragmentByTag("1") as HomeFragment).updateUI()
        HomeScreens.awaitNetwork(app)

        // After the failure the loader is gone and the earlier weather stays on screen.
        assertEquals(View.GONE, HomeScreens.home(activity).findViewById<ProgressBar>(R.id.loader).visibility)
        assertEquals("صافٍ", text(activity, R.id.home_weather))
        assertEquals("٣١٫٤٦ °", text(activity, R.id.home_temp))

        // A failure that arrives after the screen is gone shows nothing and does not crash.
        (activity.supportFragmentManager.findFragmentByTag("1") as HomeFragment).updateUI()
        // The screen is destroyed before the refresh's failure is handled. The test passes as long
        // as handling that late answer does not crash.
        controller.pause().stop().destroy()
        HomeScreens.awaitNetwork(app)
    }
}
