/*
 * Shows one day's prayer times, lets the user turn each prayer's alarm on or off, and opens
 * settings, a date picker and a map location picker. The flow is: onViewCreated binds the views
 * and click handlers, then updateUI shows the stored location, computes times through MakkahPrayer
 * for selectedDate and redraws the alarm icons. Date and map picks post work that runs 500 ms
 * later. That work stores selectedDate or pickedLocation and recomputes the times. language and
 * the view fields must be set in onViewCreated before any of these paths run, because each of them
 * reads those fields.
 */
package com.example.makkahclock2.fragment

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.location.Address
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.activity.SettingsActivity
import com.brimevel.makkahclock.model.Language
import com.brimevel.makkahclock.model.PreferenceManager
import com.brimevel.makkahclock.model.convertToArabic
import com.brimevel.makkahclock.model.prayer.MakkahPrayer
import com.brimevel.makkahclock.model.prayer.adhan.Prayer
import com.brimevel.makkahclock.model.prayer.adhan.PrayerTimes
import com.schibstedspain.leku.LekuPoi
import com.schibstedspain.leku.LocationPickerActivity
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class PrayerTimeFragment : Fragment() {
    /**
     * Day whose times are shown. It starts at the moment of creation and changes only after a date
     * pick. updateUI keeps it, so resuming still shows the picked day.
     */
    var selectedDate: Date = Date()
    /**
     * Read once in onViewCreated and passed to every convertToArabic call. It must be assigned
     * before calculatePrayerTimings or the date label run, or lateinit access throws.
     */
    private lateinit var language: Language
    private lateinit var selectedDateTextView: TextView
    private lateinit var currentLocation: TextView
    /**
     * Last result from MakkahPrayer. When a calculation returns null, the time views keep their
     * previous text.
     */
    private var prayerTimes: PrayerTimes? = null
    /**
     * Latitude and longitude picked on the map, so that a picked date keeps their times; updateUI
     * shows the stored location again and clears them.
     */
    private var pickedLocation: Pair<String, String>? = null
    /**
     * Passed to the location picker builder through withGeolocApiKey.
     */
    private val API_KEY: String = "YOUR_GEOLOCATION_API_KEY"
    /**
     * Matched in onActivityResult to send map picker results to the branch that recomputes the
     * times.
     */
    private val MAP_BUTTON_REQUEST_CODE = 4000

    companion object {
        fun newInstance() = PrayerTimeFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_prayer, container, false)
    }


    /**
     * Binds the views, draws the first times and icons, writes today's date label, and wires every
     * click handler. The handlers share the preferenceManager and context captured here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned before updateUI is called below, because calculatePrayerTimings passes language
        // to convertToArabic.
        language = PreferenceManager.getInstance(requireContext()).language
        currentLocation = view.findViewById(R.id.currentLocation)
        selectedDateTextView = view.findViewById(R.id.selectedDate)
        val context = requireContext()
     // Captured by each alarm toggle below, so they all write through this one PreferenceManager
     // reference.
     val preferenceManager = PreferenceManager.getInstance(context)

        // update UI
        updateUI()

        //show the current date
        val currentDate = Calendar.getInstance()
        val year = currentDate.get(Calendar.YEAR)
        val month = currentDate.get(Calendar.MONTH) // Month starts from 0 (January is 0)
        val day = currentDate.get(Calendar.DAY_OF_MONTH)
        // DAY_OF_WEEK runs from 1 to 7. This matches DateFormatSymbols.weekdays, whose entries 1
        // to 7 hold the names, so for example 3 picks the third weekday name with no offset.
        val dayOfWeek = currentDate.get(Calendar.DAY_OF_WEEK) // SUNDAY = 1, MONDAY = 2, ..., SATURDAY = 7
        // Get the name of the day of the week
        val dateFormatSymbols = DateFormatSymbols()
        val dayName = dateFormatSymbols.weekdays[dayOfWeek]
        // MONTH is zero-based and so is DateFormatSymbols.months, so month 0 maps straight to the
        // first month name. Both name arrays follow the default locale.
        val monthName = dateFormatSymbols.months[month]
        // The label reads "<weekday> <day> <month>, <year>", and the day has no leading zero, so
        // day 5 appears as 5.
        val todayDate = "$dayName $day $monthName, $year"
       selectedDateTextView.text = convertToArabic(todayDate, language)


        // click on the calendar icon
        requireView().findViewById<ImageView>(R.id.pt_select_date).setOnClickListener {
            showDatePicker()
        }

        // click on the pin to select location
        requireView().findViewById<ImageView>(R.id.select_location).setOnClickListener {
            openLocationPicker()
        }

        // click on imsak_not
        requireView().findViewById<ImageView>(R.id.imsak_not).setOnClickListener {
            // Each bell flips the stored flag keyed by the Prayer constant's name, then redraws
            // all seven icons. The Imsak bell uses Prayer.QIYAM, so renaming a constant changes
            // which stored flag it reads.
            val isActive = preferenceManager.isPrayerAlarmOn(Prayer.QIYAM.name)
            preferenceManager.setIsPrayerAlarmOn(Prayer.QIYAM.name, !isActive)
            updateIcons()
        }

        // click on sunrise_not
        requireView().findViewById<ImageView>(R.id.sunrise_not).setOnClickListener {
            val isActive = preferenceManager.isPrayerAlarmOn(Prayer.SUNRISE.name)
            preferenceManager.setIsPrayerAlarmOn(Prayer.SUNRISE.name, !isActive)
            updateIcons()
        }

        // click on fajr_not
        requireView().findViewById<ImageView>(R.id.fajr_not).setOnClickListener {
            val isActive = preferenceManager.isPrayerAlarmOn(Prayer.FAJR.name)
            preferenceManager.setIsPrayerAlarmOn(Prayer.FAJR.name, !isActive)
            updateIcons()
        }

        // click on duhur_not
        requireView().findViewById<ImageView>(R.id.duhur_not).setOnClickListener {
            val isActive = preferenceManager.isPrayerAlarmOn(Prayer.DHUHR.name)
            preferenceManager.setIsPrayerAlarmOn(Prayer.DHUHR.name, !isActive)
            updateIcons()
        }

        // click on asr_not
        requireView().findViewById<ImageView>(R.id.asr_not).setOnClickListener {
            val isActive = preferenceManager.isPrayerAlarmOn(Prayer.ASR.name)
            preferenceManager.setIsPrayerAlarmOn(Prayer.ASR.name, !isActive)
            updateIcons()
        }

        // click on maghrib_not
        requireView().findViewById<ImageView>(R.id.maghrib_not).setOnClickListener {
            val isActive = preferenceManager.isPrayerAlarmOn(Prayer.MAGHRIB.name)
            preferenceManager.setIsPrayerAlarmOn(Prayer.MAGHRIB.name, !isActive)
            updateIcons()
        }

        // click on ishaa_not
        requireView().findViewById<ImageView>(R.id.ishaa_not).setOnClickListener {
            val isActive = preferenceManager.isPrayerAlarmOn(Prayer.ISHA.name)
            preferenceManager.setIsPrayerAlarmOn(Prayer.ISHA.name, !isActive)
            updateIcons()
        }

        // click on imsak_setting
        requireView().findViewById<ImageView>(R.id.imsak_setting).setOnClickListener {
            // Every settings icon and btnSettings open the same SettingsActivity with no extras.
            // On return, onResume reloads the location, times and icons.
            val intent = Intent(context, SettingsActivity::class.java)
            context.startActivity(intent)
        }

        // click on sunrise_setting
        requireView().findViewById<ImageView>(R.id.sunrise_settingt).setOnClickListener {
            val intent = Intent(context, SettingsActivity::class.java)
            context.startActivity(intent)
        }

        // click on fajr_setting
        requireView().findViewById<ImageView>(R.id.fajr_setting).setOnClickListener {
            val intent = Intent(context, SettingsActivity::class.java)
            context.startActivity(intent)
        }

        // click on duhur_seeting
        requireView().findViewById<ImageView>(R.id.duhur_seeting).setOnClickListener {
            val intent = Intent(context, SettingsActivity::class.java)
            context.startActivity(intent)
        }

        // click on asr_setting
        requireView().findViewById<ImageView>(R.id.asr_setting).setOnClickListener {
            val intent = Intent(context, SettingsActivity::class.java)
            context.startActivity(intent)
        }

        // click on maghrib_setting
        requireView().findViewById<ImageView>(R.id.maghrib_setting).setOnClickListener {
            val intent = Intent(context, SettingsActivity::class.java)
            context.startActivity(intent)
        }

        // click on ishaa_setting
        requireView().findViewById<ImageView>(R.id.ishaa_setting).setOnClickListener {
            val intent = Intent(context, SettingsActivity::class.java)
            context.startActivity(intent)
        }


        // btnSettings
        requireView().findViewById<Button>(R.id.btnSettings).setOnClickListener {
            val intent = Intent(context, SettingsActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Runs after SettingsActivity or the picker closes. It re-reads the stored location and alarm
     * flags, and by doing so drops any map-picked location.
     */
    override fun onResume() {
        super.onResume()
        updateUI()
    }

    /**
     * Clears pickedLocation first so that a later date pick falls back to the stored location. It
     * then shows the location text, recomputes the times for selectedDate and redraws the bells.
     */
    fun updateUI(){
        pickedLocation = null
        updateLocationView()
        calculatePrayerTimings()
        updateIcons()
    }

    /**
     * Each bell shows ic_notification_on when its stored flag is true and ic_notification_off
     * otherwise. The Isha check is written negated with the branches swapped, which gives the same
     * mapping.
     */
    private fun updateIcons(){
        val context = requireContext()
        val preferenceManager = PreferenceManager.getInstance(context)
        requireView().findViewById<ImageView>(R.id.imsak_not).setImageDrawable(
            ContextCompat.getDrawable(
                context,
                if(preferenceManager.isPrayerAlarmOn(Prayer.QIYAM.name)) {R.drawable.ic_notification_on} else {R.drawable.ic_notification_off}
            )
        )
        requireView().findViewById<ImageView>(R.id.sunrise_not).setImageDrawable(
            ContextCompat.getDrawable(
                context,
                if(preferenceManager.isPrayerAlarmOn(Prayer.SUNRISE.name)) {R.drawable.ic_notification_on} else {R.drawable.ic_notification_off}
            )
        )
        requireView().findViewById<ImageView>(R.id.fajr_not).setImageDrawable(
            ContextCompat.getDrawable(
                context,
                if(preferenceManager.isPrayerAlarmOn(Prayer.FAJR.name)) {R.drawable.ic_notification_on} else {R.drawable.ic_notification_off}
            )
        )
        requireView().findViewById<ImageView>(R.id.duhur_not).setImageDrawable(
            ContextCompat.getDrawable(
                context,
                if(preferenceManager.isPrayerAlarmOn(Prayer.DHUHR.name)) {R.drawable.ic_notification_on} else {R.drawable.ic_notification_off}
            )
        )
        requireView().findViewById<ImageView>(R.id.asr_not).setImageDrawable(
            ContextCompat.getDrawable(
                context,
                if(preferenceManager.isPrayerAlarmOn(Prayer.ASR.name)) {R.drawable.ic_notification_on} else {R.drawable.ic_notification_off}
            )
        )
        requireView().findViewById<ImageView>(R.id.maghrib_not).setImageDrawable(
            ContextCompat.getDrawable(
                context,
                if(preferenceManager.isPrayerAlarmOn(Prayer.MAGHRIB.name)) {R.drawable.ic_notification_on} else {R.drawable.ic_notification_off}
            )
        )
        requireView().findViewById<ImageView>(R.id.ishaa_not).setImageDrawable(
            ContextCompat.getDrawable(
                context,
                if(!preferenceManager.isPrayerAlarmOn(Prayer.ISHA.name)) {R.drawable.ic_notification_off} else {R.drawable.ic_notification_on}
            )
        )
    }

    /**
     * Computes times for selectedDate through MakkahPrayer.calculatePrayers without a coordinate,
     * then writes all seven labels. The Imsak label shows the qiyam time.
     */
    fun calculatePrayerTimings() {
        // The 12-hour pattern pads the hour, so 13:05 prints as "01:05" followed by the locale's
        // PM marker.
        val dateFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())
        // Get the system's default time zone
        val systemTimeZone = TimeZone.getDefault()
        // Times are printed in the device's time zone, not the zone of the location, so a far-away
        // location shows its instants on the device clock.
        dateFormat.timeZone = systemTimeZone

        val makkahPrayer = MakkahPrayer.instance
        prayerTimes = makkahPrayer.calculatePrayers(selectedDate)
        prayerTimes?.let {
            requireView().findViewById<TextView>(R.id.ptImsakTime).text =
                convertToArabic(dateFormat.format(it.qiyam), language)
            requireView().findViewById<TextView>(R.id.ptFajrTime).text =
                convertToArabic(dateFormat.format(it.fajr), language)
            requireView().findViewById<TextView>(R.id.ptSunriseTime).text =
                convertToArabic(dateFormat.format(it.sunrise), language)
            requireView().findViewById<TextView>(R.id.ptDuhurTime).text =
                convertToArabic(dateFormat.format(it.dhuhr), language)
            requireView().findViewById<TextView>(R.id.ptAsrTime).text =
                convertToArabic(dateFormat.format(it.asr), language)
            requireView().findViewById<TextView>(R.id.ptMaghribTime).text =
                convertToArabic(dateFormat.format(it.maghrib), language)
            requireView().findViewById<TextView>(R.id.ptIshaaTime).text =
                convertToArabic(dateFormat.format(it.isha), language)
        }
    }

    /**
     * Same display as the no-argument version, but the coordinates are passed to calculatePrayers.
     * They arrive as Double.toString text, so 21.5 becomes "21.5".
     */
    private fun calculatePrayerTimings(latitude: String, longitude: String) {
        val dateFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())
        // Get the system's default time zone
        val systemTimeZone = TimeZone.getDefault()
        dateFormat.timeZone = systemTimeZone

        val makkahPrayer = MakkahPrayer.instance
        prayerTimes = makkahPrayer.calculatePrayers(latitude, longitude, selectedDate)
        prayerTimes?.let {
            requireView().findViewById<TextView>(R.id.ptImsakTime).text =
                convertToArabic(dateFormat.format(it.qiyam), language)
            requireView().findViewById<TextView>(R.id.ptFajrTime).text =
                convertToArabic(dateFormat.format(it.fajr), language)
            requireView().findViewById<TextView>(R.id.ptSunriseTime).text =
                convertToArabic(dateFormat.format(it.sunrise), language)
            requireView().findViewById<TextView>(R.id.ptDuhurTime).text =
                convertToArabic(dateFormat.format(it.dhuhr), language)
            requireView().findViewById<TextView>(R.id.ptAsrTime).text =
                convertToArabic(dateFormat.format(it.asr), language)
            requireView().findViewById<TextView>(R.id.ptMaghribTime).text =
                convertToArabic(dateFormat.format(it.maghrib), language)
            requireView().findViewById<TextView>(R.id.ptIshaaTime).text =
                convertToArabic(dateFormat.format(it.isha), language)
        }
    }

    /**
     * Shows the city and country stored in preferences as "city, country".
     */
    private fun updateLocationView(){
        val city = PreferenceManager.getInstance(requireContext()).city
        val country = PreferenceManager.getInstance(requireContext()).country
        currentLocation.text = "$city, $country"
    }

    /**
     * Used for map picks. A pick with no Address gives empty strings, so the label becomes just ",
     * ".
     */
    private fun updateLocationView(city: String, country: String){
        currentLocation.text = "$city, $country"
    }

    /**
     * Opens on today's date rather than on selectedDate. A chosen date relabels the screen at once
     * and recomputes the times after a delay.
     */
    fun showDatePicker() {
        // date
        val currentDate = Calendar.getInstance()
        val year = currentDate.get(Calendar.YEAR)
        val month = currentDate.get(Calendar.MONTH) // Month starts from 0 (January is 0)
        val day = currentDate.get(Calendar.DAY_OF_MONTH)
        // Day and month names
        val dateFormatSymbols = DateFormatSymbols()

        val dateSetListener = DatePickerDialog.OnDateSetListener { _, y, m, d ->
            val selectedCalendar = Calendar.getInstance()
            // set keeps the hour, minute and second of the moment the listener runs, so the picked
            // Date carries the current time of day. m is zero-based like Calendar.MONTH, so
            // months[m] needs no offset.
            selectedCalendar.set(y, m, d)

            // Display the selected date
            selectedDateTextView.text = convertToArabic("${dateFormatSymbols.weekdays[selectedCalendar.get(Calendar.DAY_OF_WEEK)]} $d ${dateFormatSymbols.months[m]}, $y", language)

            // This local shadows the field. The field is assigned only inside the posted runnable.
            val selectedDate = selectedCalendar.time

            // Handler() binds to the calling thread's looper, here the main thread, and runs the
            // block after 500 ms. selectedDate is stored even when the view is already gone, but
            // the times are recomputed only while the view exists.
            Handler().postDelayed({
                this.selectedDate = selectedDate
                // The view may be destroyed within the delay, by rotation or navigation.
                if (view == null) return@postDelayed
                val picked = pickedLocation
                // A map pick made earlier is reused, so changing the date keeps the picked
                // coordinates until updateUI clears them.
                if (picked != null) calculatePrayerTimings(picked.first, picked.second) else calculatePrayerTimings()
            }, 500)
        }

        // With no attached activity, no dialog is shown and nothing changes.
        activity?.let {
            DatePickerDialog(
                it, R.style.DialogTheme, dateSetListener, year, month, day
            ).show()
        }
    }

    private fun openLocationPicker(){
        val latitude = PreferenceManager.getInstance(requireActivity().applicationContext).latitude.toDouble()
        val longitude = PreferenceManager.getInstance(requireActivity().applicationContext).longitude.toDouble()
        // Per the builder calls, the picker hides the street, city, zip, satellite view, voice
        // search and unnamed roads, and returns RESULT_OK when back is pressed.
        val locationPickerIntent = LocationPickerActivity.Builder()
            .withLocation(latitude, longitude)
            .withGeolocApiKey(API_KEY)
            .withDefaultLocaleSearchZone()
            .shouldReturnOkOnBackPressed()
            .withStreetHidden()
            .withCityHidden()
            .withZipCodeHidden()
            .withSatelliteViewHidden()
            .withGoogleTimeZoneEnabled()
            .withVoiceSearchHidden()
            .withUnnamedRoadHidden()
            .build(requireActivity().applicationContext)

        // Started from the fragment, so the result comes back to this fragment's onActivityResult
        // tagged with MAP_BUTTON_REQUEST_CODE.
        startActivityForResult(locationPickerIntent, MAP_BUTTON_REQUEST_CODE)
    }

    /**
     * Acts only on RESULT_OK with non-null data. Cancelled results are logged and nothing else
     * happens.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                MAP_BUTTON_REQUEST_CODE -> {
                    // A missing extra defaults to 0.0, which is then used as a real coordinate.
                    val latitude = data.getDoubleExtra("latitude", 0.0)
                    val longitude = data.getDoubleExtra("longitude", 0.0)
                    val fullAddress = data.getStringExtra("location_address")
                    val address = data.getParcelableExtra<Address>("address")
                    // With no Address extra, or a missing locality or country name, empty strings
                    // are used instead.
                    val city = address?.locality ?: ""
                    val country = address?.countryName ?: ""
                    // If onResume's updateUI runs within the 500 ms and clears pickedLocation,
                    // this block still runs afterwards and restores the pick and its times.
                    // pickedLocation is set before computing so that later date picks reuse it.
                    Handler().postDelayed({
                        if (view == null) return@postDelayed
                        pickedLocation = Pair(latitude.toString(), longitude.toString())
                        // Update UI
                        calculatePrayerTimings(latitude.toString(), longitude.toString())
                         updateLocationView(city, country)
                    }, 500)
                }

                2 -> {
                    val latitude = data.getDoubleExtra("latitude", 0.0)
                    val longitude = data.getDoubleExtra("longitude", 0.0)
                    val fullAddress = data.getStringExtra("location_address")
                    val poi = data.getParcelableExtra<LekuPoi>("leku_poi")

                }
            }
        }
        // Cancelled results are only logged. Shown times, location and pickedLocation stay as they
        // were.
        if (resultCode == Activity.RESULT_CANCELED) {
            Log.d("PrayerTimeFragment","CANCELLED")
        }
    }

}
