/*
 * Hosts the app's five tab fragments behind a bottom navigation bar and finds the location that
 * those tabs read back from preferences. onCreate applies the stored language. On first launch it
 * starts a network-based lookup. It then either starts device location or shows an alert when
 * location services are off. Device fixes go through saveLocation into PreferenceManager as
 * strings. geocodeLocation then turns them into a city and country, refreshes the home and prayer
 * tabs and starts the worker; a failed geocode falls back to the network lookup. Tabs are switched
 * by hiding and showing fragments that were already added, and the active field tracks the visible
 * one.
 */
package com.brimevel.makkahclock.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.MenuItem
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.location.LocationManagerCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.akexorcist.localizationactivity.ui.LocalizationActivity
import com.example.makkahclock2.activity.IPLocation
import com.example.makkahclock2.fragment.HomeFragment
import com.example.makkahclock2.fragment.PrayerTimeFragment
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.fragment.DailyFragment
import com.brimevel.makkahclock.fragment.DateConverterFragmentNew
import com.brimevel.makkahclock.fragment.OrganizerFragment
import com.brimevel.makkahclock.helper.WorkerManager
import com.brimevel.makkahclock.model.Language
import com.brimevel.makkahclock.model.PreferenceManager
import org.jetbrains.anko.alert
import java.util.Locale

class MainActivity : LocalizationActivity() {
    private var bottomNavigationView: BottomNavigationView? = null
    /**
     * Initialized only in setupLocation, so it stays uninitialized when location services were off
     * in onCreate.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Null until setupLocation runs; it is assigned together with fusedLocationClient.
     */
    private var locationCallback: LocationCallback? = null
    /**
     * Passed with the permission request so the system hands the same code back to
     * onRequestPermissionsResult.
     */
    private val locationRequestCode = 1000
    private var crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
    /**
     * Priority and interval are filled in by setupLocation before the first use in getLocation.
     */
    private var locationRequest: LocationRequest = LocationRequest.create()
    /**
     * These fresh instances are used on a first start; on recreation onCreate replaces them with
     * the restored fragments found by tag.
     */
    private var homeFragment: HomeFragment = HomeFragment.newInstance()
    private var prayerTimeFragment: PrayerTimeFragment = PrayerTimeFragment.newInstance()
    private var organizerFragment: OrganizerFragment = OrganizerFragment.newInstance()
    private var dateConverterFragment: DateConverterFragmentNew = DateConverterFragmentNew.newInstance()
    private var dailyFragment: DailyFragment = DailyFragment.newInstance()
    /**
     * Set in onCreate before any tab switch can happen; openFragment hides this one and then
     * replaces it.
     */
    private lateinit var active: Fragment
    private val manager: FragmentManager = supportFragmentManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // set language
        if (PreferenceManager.getInstance(this).language == Language.ENGLISH) {
            setLanguage("en")
            val locale = Locale("en")
            Locale.setDefault(locale)
            val configuration = Configuration()
            configuration.locale = locale
            baseContext.resources.updateConfiguration(configuration, baseContext.resources.displayMetrics)
        } else {
            setLanguage("ar")
            val locale = Locale("ar")
            Locale.setDefault(locale)
            val configuration = Configuration()
            configuration.locale = locale
            baseContext.resources.updateConfiguration(configuration, baseContext.resources.displayMetrics)
        }

        // Must come before findViewById and before the fragments are added into R.id.content.
        setContentView(R.layout.activity_main)

        // Runs before the location-services check, so a first launch can still get a network-based
        // position when device location is off.
        getLocationFromInternet()

        // When services are off, no fused client or callback is created in this run of onCreate.
        if (isLocationEnabled(this)) {
            setupLocation()
        } else {
            showLocationIsDisabledAlert()
        }

        bottomNavigationView = findViewById(R.id.navigation)
        bottomNavigationView?.setOnNavigationItemSelectedListener(onNavigationItemSelectedListener)

        active = homeFragment
        if (savedInstanceState != null) {
            // Recreated: the fragment manager has restored the tabs, so they are used again rather
            // than added twice, and the tab left shown stays active.
            homeFragment = manager.findFragmentByTag("1") as HomeFragment
            prayerTimeFragment = manager.findFragmentByTag("2") as PrayerTimeFragment
            dateConverterFragment = manager.findFragmentByTag("3") as DateConverterFragmentNew
            organizerFragment = manager.findFragmentByTag("4") as OrganizerFragment
            dailyFragment = manager.findFragmentByTag("5") as DailyFragment
            active = listOf(homeFragment, prayerTimeFragment, dateConverterFragment, organizerFragment, dailyFragment).first { !it.isHidden }
            return
        }
        // Each tab gets its own transaction and a tag, "1" to "5", that the restore branch looks
        // up. All tabs except home are added hidden, so home is the visible one and matches
        // active.
        manager.beginTransaction().add(R.id.content, dailyFragment, "5").hide(dailyFragment).commit()
        manager.beginTransaction().add(R.id.content, organizerFragment, "4").hide(organizerFragment).commit()
        manager.beginTransaction().add(R.id.content, dateConverterFragment, "3").hide(dateConverterFragment).commit()
        manager.beginTransaction().add(R.id.content, prayerTimeFragment, "2").hide(prayerTimeFragment).commit()
        manager.beginTransaction().add(R.id.content, homeFragment, "1").commit()
    }

    private fun getLocationFromInternet() {
        // The first-launch flag is set on the line after the lookup is started, whatever the
        // lookup later returns, so this path runs at most once per install.
        if (PreferenceManager.getInstance(this).isOpenedFirstTime) {
            IPLocation.getLocation {
                Log.d("IPLocation", "getting location from internet")
                if (it != null) {
                    val lon = it.get("lon").toString()
                    val lat = it.get("lat").toString()
                    val country = it.get("country").toString()
                    val city = it.get("city").toString()

                    PreferenceManager.getInstance(this).city = city
                    PreferenceManager.getInstance(this).country = country

                    // Coordinates are stored before updateUI so the tabs read the new values.
                    saveLocation(lat.toDouble(), lon.toDouble())
                    homeFragment.updateUI()
                    prayerTimeFragment.updateUI()
                    setWorker()
                }
            }
            PreferenceManager.getInstance(this).setIsOpenedFirstTime()
        }
    }

    // check if location service is enabled
    private fun isLocationEnabled(context: Context): Boolean {
        // Reports whether the device's location setting is on; it says nothing about whether this
        // app holds a location permission.
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }

    // show alert dialog to enable location service
    private fun showLocationIsDisabledAlert () {
        // The positive button only dismisses the dialog, and the neutral one opens the system
        // location settings. setupLocation is called only from onCreate, so coming back with
        // location turned on does not start updates here.
        alert(getString(R.string.cant_get_location_message)){
            positiveButton(android.R.string.yes) { }
            neutralPressed(R.string.settings) {
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
        }.show()
    }

    // set up the fused location client and callback
    private fun setupLocation() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // An interval of 20000 ms asks for a fix about every 20 seconds until the updates are
        // removed.
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval = 20000

        locationCallback = object : LocationCallback() {
            // Only the first location of each delivered batch is used. It is stored first, so
            // geocodeLocation reads it back from preferences.
            override fun onLocationResult(locationResult: LocationResult) {
                val location = locationResult.locations.first()
                saveLocation(location.latitude, location.longitude)
                geocodeLocation()
            }
        }
        // The request and callback are ready before permission is checked, because getLocation
        // uses both.
        requestLocationPermission()
    }

    // ask permission for location
    private fun requestLocationPermission() {
        // Permission counts as missing only when neither fine nor coarse is granted; holding
        // either goes straight to getLocation.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                locationRequestCode)
        } else {
            getLocation()
        }
    }

    /**
     * If every entry in grantResults is denied, nothing further happens and no location is
     * requested.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (locationRequestCode != 1000) {
            Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show()
        } else {
            // Either fine or coarse location is enough to go on.
            if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
                getLocation()
            }
        }
    }

    private fun getLocation() {
        // The calls below need a location permission, so without one this asks again instead.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission()
            return
        }

        // lastLocation can succeed with null when no fix is cached; then the callback saves the
        // first fix that the updates deliver.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
        // If lastLocation returns a cached fix, the running updates are removed and that fix is
        // saved and geocoded. Otherwise the updates continue about every 20 seconds, and each one
        // is saved and geocoded until onDestroy.
        fusedLocationClient.lastLocation.addOnSuccessListener(object : OnSuccessListener<Location> {
            override fun onSuccess(location: Location?) {
                if (location != null) {
                    fusedLocationClient.removeLocationUpdates(locationCallback)
                    saveLocation(location.latitude, location.longitude)
                    geocodeLocation()
                }
            }
        })
    }

    // save location to preferences
    fun saveLocation(latitude: Double, longitude: Double) {
        PreferenceManager.getInstance(this).latitude = latitude.toString()
        PreferenceManager.getInstance(this).longitude = longitude.toString()
    }

    /**
     * Takes no parameters and geocodes whatever saveLocation stored last. It asks for at most one
     * address in the default locale, which onCreate set to English or Arabic, so city and country
     * names come back in that language.
     */
    private fun geocodeLocation() {
        val latitude = PreferenceManager.getInstance(this).latitude
        val longitude = PreferenceManager.getInstance(this).longitude
        try {
            val addresses = Geocoder(this, Locale.getDefault()).getFromLocation(latitude.toDouble(), longitude.toDouble(), 1)

            FirebaseAnalytics.getInstance(this).logEvent("location_success", bundleOf("LatitudeLongitude" to  "$latitude,$longitude"))
            Log.d("Address", " $addresses")
            crashlytics.log("Address: $addresses")

            // Only the first address is used, and its locality and country name overwrite the
            // stored city and country.
            val address = addresses!!.first()
            if (address != null) {
                PreferenceManager.getInstance(this).city = address.locality
                PreferenceManager.getInstance(this).country = address.countryName
            }

            // The tabs refresh and the worker starts only after city and country are stored.
            homeFragment.updateUI()
            prayerTimeFragment.updateUI()
            setWorker()
        } catch (e: Exception) {
            FirebaseAnalytics.getInstance(this).logEvent("location_unsuccessful", bundleOf("LatitudeLongitude" to  "$latitude,$longitude"))
            crashlytics.log(e.toString())
            crashlytics.log("Latitude: $latitude")
            crashlytics.log("Longitude: $longitude")
            crashlytics.recordException(e)

            getIPLocation()
            homeFragment.updateUI()
            prayerTimeFragment.updateUI()
            setWorker()
        }
    }

    /**
     * Parses the lookup result the same way as getLocationFromInternet but without the
     * first-launch check. It is reached as the fallback when geocoding throws.
     */
    private fun getIPLocation() {
        IPLocation.getLocation {
            Log.d("IPLocation", "getting location from internet")
            if (it != null) {
                val lon = it.get("lon").toString()
                val lat = it.get("lat").toString()
                val country = it.get("country").toString()
                val city = it.get("city").toString()

                PreferenceManager.getInstance(this).city = city
                PreferenceManager.getInstance(this).country = country

                saveLocation(lat.toDouble(), lon.toDouble())
                homeFragment.updateUI()
                prayerTimeFragment.updateUI()
                setWorker()
            }
        }
    }

    private fun useDefaultLocation() {
        PreferenceManager.getInstance(this).city = "Makkah"
        PreferenceManager.getInstance(this).country = "Saudi Arabia"
        homeFragment.updateUI()
        prayerTimeFragment.updateUI()
        setWorker()
    }

    /**
     * The paths that store a new city or new coordinates call this after the tabs refresh.
     */
    private fun setWorker() {
        WorkerManager.instance.runWorker()
    }

    /**
     * Returning true marks the tapped item as selected, and an unknown id returns false, which
     * leaves the selection unchanged.
     */
    private val onNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item: MenuItem ->
            return@OnNavigationItemSelectedListener when (item.itemId) {
                R.id.navigation_home -> {
                    openFragment(homeFragment)
                    true
                }
                R.id.navigation_prayer -> {
                    openFragment(prayerTimeFragment)
                    true
                }
                R.id.navigation_organizer -> {
                    openFragment(organizerFragment)
                    true
                }
                R.id.navigation_convertor -> {
                    openFragment(dateConverterFragment)
                    true
                }
                R.id.navigation_daily -> {
                    openFragment(dailyFragment)
                    true
                }
                else -> {
                    false
                }
            }
        }

    /**
     * Tabs are hidden and shown, not replaced, so each keeps its view and state. Choosing the tab
     * that is already active hides and shows the same fragment in one transaction, so it stays
     * visible.
     */
    private fun openFragment(fragment: Fragment) {
        val ft = manager.beginTransaction()
        ft.hide(active).show(fragment).commit()
        active = fragment
    }

    override fun onBackPressed() {
        // openFragment does not touch the bar, so the home item is checked by hand here. Back
        // leaves the activity only when home is already showing.
        if (active != homeFragment) {
            openFragment(homeFragment)
            bottomNavigationView?.menu?.findItem(R.id.navigation_home)?.isChecked = true
        } else {
            super.onBackPressed()
        }
    }

    /**
     * A non-null callback means setupLocation ran, so the lateinit fusedLocationClient is
     * initialized before it is used below.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The updates asked for in getLocation end with this screen.
        locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
    }
}
