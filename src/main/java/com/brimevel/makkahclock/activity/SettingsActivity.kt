/*
 * Shows and edits the app's stored settings, all read from and written to the PreferenceManager
 * singleton: display language, saved location and one alarm switch per prayer. The language row
 * opens a single-choice dialog that stores the new language, applies its locale and refreshes the
 * labels. updateUI fills the location text and switch states on create and again on every resume.
 * A horizontal swipe or the toolbar up arrow closes the screen, and which swipe direction works
 * depends on the stored language.
 */
package com.brimevel.makkahclock.activity

import android.app.AlertDialog
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.akexorcist.localizationactivity.ui.LocalizationActivity
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.model.Language
import com.brimevel.makkahclock.model.PreferenceManager
import com.brimevel.makkahclock.model.convertToArabic
import com.brimevel.makkahclock.model.prayer.adhan.Prayer
import java.util.Locale

class SettingsActivity : LocalizationActivity() {

    /**
     * Dialog labels: index 0 is English and index 1 is Arabic. This order must match the `when`
     * branches in createLanguageDialog.
     */
    private lateinit var values: Array<CharSequence>
    /**
     * Kept as a field so the choice handler, which runs after create(), can dismiss the dialog.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Read once here. updateLocation passes it to convertToArabic when formatting the coordinate
     * text.
     */
    private lateinit var language: Language

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        language = PreferenceManager.getInstance(this).language

        val scrollView = findViewById<ScrollView>(R.id.scrollView)
        // Each swipe re-reads the stored language, so the closing direction follows a change made
        // in the dialog: right for English, left for Arabic. Any other value ignores both swipes.
        scrollView.setOnTouchListener(object : OnSwipeTouchListener(this) {
            override fun onSwipeRight() {
                val preferenceManager = PreferenceManager.getInstance(this@SettingsActivity)
                if (preferenceManager.language == Language.ENGLISH) {
                    onBackPressed()
                }
            }

            override fun onSwipeLeft() {
                val preferenceManager = PreferenceManager.getInstance(this@SettingsActivity)
                if (preferenceManager.language == Language.ARABIC) {
                    onBackPressed()
                }
            }
        })

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar

        actionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setTitle(R.string.settings)
        }

        values = arrayOf(
            getString(R.string.english),
            getString(R.string.arabic)
        )

        // Any language other than English shows the Arabic label.
        if (PreferenceManager.getInstance(this).language == Language.ENGLISH) {
            findViewById<TextView>(R.id.languageName).text = getString(R.string.english)
        } else {
            findViewById<TextView>(R.id.languageName).text = getString(R.string.arabic)
        }

        findViewById<LinearLayout>(R.id.linearLanguage).setOnClickListener {
            createLanguageDialog()
        }

        findViewById<Button>(R.id.buttonAppSettings).setOnClickListener {
            // Opens the system details page for this app, addressed by a package: URI built from
            // packageName.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
            startActivity(intent)
        }

        // updateUI runs here and again in onResume, so it runs twice on first start. On later
        // resumes it picks up values changed while the screen was paused.
        updateUI()
    }

    override fun onResume() {
        super.onResume()
        updateUI()
    }

    private fun updateUI() {
        updateLocation()
        updateSwitches()
    }

    /**
     * Switch states are set before the listeners are attached. On the first call, setting
     * isChecked therefore writes nothing back. On later calls the previous listeners are still
     * attached and write back the value just read.
     */
    private fun updateSwitches() {
        val preferenceManager = PreferenceManager.getInstance(this)

        // Alarm keys are Prayer enum names. The Imsak switch maps to QIYAM and the Duhar switch to
        // DHUHR.
        findViewById<Switch>(R.id.notificationSwitchImsak).isChecked = preferenceManager.isPrayerAlarmOn(Prayer.QIYAM.name)
        findViewById<Switch>(R.id.notificationSwitchFajr).isChecked = preferenceManager.isPrayerAlarmOn(Prayer.FAJR.name)
        findViewById<Switch>(R.id.notificationSwitchSunrise).isChecked = preferenceManager.isPrayerAlarmOn(Prayer.SUNRISE.name)
        findViewById<Switch>(R.id.notificationSwitchDuhar).isChecked = preferenceManager.isPrayerAlarmOn(Prayer.DHUHR.name)
        findViewById<Switch>(R.id.notificationSwitchAsr).isChecked = preferenceManager.isPrayerAlarmOn(Prayer.ASR.name)
        findViewById<Switch>(R.id.notificationSwitchMaghrib).isChecked = preferenceManager.isPrayerAlarmOn(Prayer.MAGHRIB.name)
        findViewById<Switch>(R.id.notificationSwitchIshaa).isChecked = preferenceManager.isPrayerAlarmOn(Prayer.ISHA.name)

        findViewById<Switch>(R.id.notificationSwitchImsak).setOnCheckedChangeListener { _, isChecked ->
            preferenceManager.setIsPrayerAlarmOn(Prayer.QIYAM.name,isChecked )
        }

        findViewById<Switch>(R.id.notificationSwitchFajr).setOnCheckedChangeListener { _, isChecked ->
            preferenceManager.setIsPrayerAlarmOn(Prayer.FAJR.name,isChecked )
        }

        findViewById<Switch>(R.id.notificationSwitchSunrise).setOnCheckedChangeListener { _, isChecked ->
            preferenceManager.setIsPrayerAlarmOn(Prayer.SUNRISE.name,isChecked )
        }

        findViewById<Switch>(R.id.notificationSwitchDuhar).setOnCheckedChangeListener { _, isChecked ->
            preferenceManager.setIsPrayerAlarmOn(Prayer.DHUHR.name,isChecked )
        }

        findViewById<Switch>(R.id.notificationSwitchAsr).setOnCheckedChangeListener { _, isChecked ->
            preferenceManager.setIsPrayerAlarmOn(Prayer.ASR.name,isChecked )
        }

        findViewById<Switch>(R.id.notificationSwitchMaghrib).setOnCheckedChangeListener { _, isChecked ->
            preferenceManager.setIsPrayerAlarmOn(Prayer.MAGHRIB.name,isChecked )
        }

        findViewById<Switch>(R.id.notificationSwitchIshaa).setOnCheckedChangeListener { _, isChecked ->
            preferenceManager.setIsPrayerAlarmOn(Prayer.ISHA.name,isChecked )
        }
    }

    /**
     * With latitude 21.4 and longitude 39.8, "21.4, 39.8" goes through convertToArabic with the
     * stored language. City and country are shown as is.
     */
    private fun updateLocation() {
        val preferenceManager = PreferenceManager.getInstance(this)
        val latitude = preferenceManager.latitude
        val longitude = preferenceManager.longitude
        findViewById<TextView>(R.id.locationLatLong).text = convertToArabic("$latitude, $longitude", language)

        val city = preferenceManager.city
        val country = preferenceManager.country
        findViewById<TextView>(R.id.locationName).text = "$city, $country"
    }

    private fun createLanguageDialog() {

        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.selectLanguage)

        // Preselects index 0 unless the stored language is Arabic, which gives 1.
        var checkedItem = 0 // English
        if (PreferenceManager.getInstance(this).language == Language.ARABIC) {
            checkedItem = 1
        }

        // Choosing the already-selected item runs its branch again and re-applies the same
        // language.
        builder.setSingleChoiceItems(values, checkedItem) { _, which ->
            when (which) {
                0 -> {
                    PreferenceManager.getInstance(this).language = Language.ENGLISH
                    // The library's setLanguage comes first. Then the default Locale and the base
                    // context's resource configuration are updated, so later resource lookups
                    // through that context use the new locale.
                    setLanguage("en")

                    val locale = Locale("en")
                    Locale.setDefault(locale)
                    val configuration = Configuration()
                    configuration.locale = locale
                    baseContext.resources.updateConfiguration(
                        configuration,
                        baseContext.resources.displayMetrics
                    )

                    findViewById<TextView>(R.id.languageName).text = getString(R.string.english)
                    updateUI()
                }
                1 -> {
                    PreferenceManager.getInstance(this).language = Language.ARABIC
                    setLanguage("ar")

                    val locale = Locale("ar")
                    Locale.setDefault(locale)
                    val configuration = Configuration()
                    configuration.locale = locale
                    baseContext.resources.updateConfiguration(configuration, baseContext.resources.displayMetrics)

                    findViewById<TextView>(R.id.languageName).text = getString(R.string.arabic)
                    updateUI()
                }
            }
            // Runs after either branch, so any choice closes the dialog.
            alertDialog?.dismiss()
        }

        alertDialog = builder.create()
        alertDialog?.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow, enabled in onCreate, behaves like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
