/*
 * Checks how MainActivity finds and shows the place. On a first start it uses an IP lookup, and
 * when that lookup fails the default place stays. It also checks a device fix that is geocoded, or
 * that falls back to the IP lookup when geocoding throws, and the alert shown when location is
 * off. Robolectric gives no fused fix, so deliverFix passes a Location straight into the
 * activity's private callback. Geocoding goes through the DeviceGeocoder shadow, whose answer each
 * test sets.
 */
package com.brimevel.makkahclock.home

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.work.WorkManager
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.TestSupport
import com.brimevel.makkahclock.activity.MainActivity
import com.brimevel.makkahclock.helper.App
import com.brimevel.makkahclock.model.PreferenceManager
import com.brimevel.makkahclock.model.prayer.adhan.Prayer
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.util.Locale
import java.util.concurrent.TimeUnit

/** Where the app finds the place (IP lookup, device fix, geocoder, location off). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceGeocoder::class])
class LocationTest {
    private lateinit var app: App
    private lateinit var prefs: PreferenceManager

    @Before
    fun setUp() {
        app = TestSupport.freshApp()
        prefs = PreferenceManager.getInstance(app)
        // answer lives in a companion object and so outlives a test. Resetting it to null makes
        // every lookup throw unless a test sets an answer.
        DeviceGeocoder.answer = null
    }

    private fun title(activity: MainActivity) = HomeScreens.home(activity).findViewById<TextView>(R.id.titleLocal).text.toString()

    /**
     * This switches the bottom bar to the Prayer tab, so it is called after any Home title check.
     */
    private fun prayerPlace(activity: MainActivity) =
        HomeScreens.openPrayerTab(activity).findViewById<TextView>(R.id.currentLocation).text.toString()

    /** A fix as the fused client hands it to the activity's location callback. */
    private fun deliverFix(activity: MainActivity, latitude: Double, longitude: Double) {
        // This reads the private field by name, so renaming locationCallback in MainActivity
        // breaks this helper.
        val callback = MainActivity::class.java.getDeclaredField("locationCallback").apply { isAccessible = true }.get(activity) as LocationCallback
        val fix = Location("fused").apply { this.latitude = latitude; this.longitude = longitude }
        callback.onLocationResult(LocationResult.create(listOf(fix)))
    }

    @Test
    fun firstStartShowsAndStoresTheIpLocation() {
        // setUp does not mark the first start as done, so the launch runs the IP lookup.
        val activity = HomeScreens.launchMain(app).get()
        TestSupport.waitFor { title(activity) == "Jeddah, Saudi Arabia" }

        assertEquals("Jeddah, Saudi Arabia", prayerPlace(activity))
        assertEquals("21.5433", prefs.latitude)
        assertEquals("39.1728", prefs.longitude)
        assertFalse(prefs.isOpenedFirstTime)
    }

    @Test
    fun failedIpLookupLeavesTheDefaults() {
        // The IP lookup is aimed at a missing path, so it fails.
        System.setProperty("makkahclock.server", TestSupport.server.baseUrl + "no-such-service/")
        val activity = HomeScreens.launchMain(app).get()
        HomeScreens.awaitNetwork(app)

        // The failed lookup leaves the default title and coordinates, yet the first-start flag is
        // still cleared.
        assertEquals("Riyadh, Saudi Arabia", title(activity))
        assertEquals("31.5204", prefs.latitude)
        assertEquals("74.3587", prefs.longitude)
        assertFalse(prefs.isOpenedFirstTime)
    }

    /**
     * The fused client of play-services needs Google Play services, which Robolectric lacks: its lastLocation
     * task never completes here. The fix is therefore handed to the activity's own location callback.
     */
    @Test
    fun deviceFixIsStoredGeocodedAndShown() {
        // The first start is marked as done, so no IP lookup competes with the device fix.
        prefs.setIsOpenedFirstTime()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The geocoder answers with Makkah, and the title should come from this answer.
        DeviceGeocoder.answer = listOf(Address(Locale.ENGLISH).apply { locality = "Makkah"; countryName = "Saudi Arabia" })
        val activity = HomeScreens.launchMain(app).get()

        deliverFix(activity, 21.4225, 39.8262)

        assertEquals("21.4225", prefs.latitude)
        assertEquals("39.8262", prefs.longitude)
        assertEquals("Makkah, Saudi Arabia", title(activity))
        assertEquals("Makkah, Saudi Arabia", prayerPlace(activity))
        val workManager = WorkManager.getInstance(app)
        // At least one unique work named after a Prayer must exist after the fix, and get waits at
        // most 5 seconds for the query.
        assertTrue(Prayer.values().any { workManager.getWorkInfosForUniqueWork(it.name).get(5, TimeUnit.SECONDS).isNotEmpty() })
    }

    @Test
    fun geocoderFailureFallsBackToTheIpLookup() {
        prefs.setIsOpenedFirstTime()
        // The geocoder answer is left at null, so geocoding the fix throws and the app falls back
        // to the IP lookup.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = HomeScreens.launchMain(app).get()

        deliverFix(activity, 24.7136, 46.6753)
        TestSupport.waitFor { title(activity) == "Jeddah, Saudi Arabia" }

        // The stored coordinates are the IP lookup's values, not the delivered fix's.
        assertEquals("21.5433", prefs.latitude)
        assertEquals("39.1728", prefs.longitude)
    }

    @Test
    fun locationOffShowsAnAlertWhoseSettingsButtonOpensLocationSettings() {
        prefs.setIsOpenedFirstTime()
        // With location disabled, launching shows the alert instead of requesting a fix.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(false)
        val activity = HomeScreens.launchMain(app).get()

        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.cant_get_location_message), shadowOf(alert).message.toString())
        val settings = alert.getButton(AlertDialog.BUTTON_NEUTRAL)
        assertEquals(activity.getString(R.string.settings), settings.text.toString())
        settings.performClick()
        // The click's work is posted, so the looper is idled before reading the started intent.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
