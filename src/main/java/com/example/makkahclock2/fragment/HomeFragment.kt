/*
 * Shows a Makkah-time analog clock, prayer status text and a weather summary on one home screen.
 * onViewCreated reads the stored location and language and calls updateUI, which starts an
 * asynchronous weather request and arms the clock tick. Each tick runs one second after it is
 * posted: it sets the clock to GMT+3, posts the next tick through updateMakkahClock, then rewrites
 * the next-prayer and current-prayer labels via calculatePrayer. onPause and onDestroy remove the
 * pending tick, and onResume posts it again. The weather answer comes back through
 * handleWeatherResponse, which fills the weather and temperature labels.
 */
package com.example.makkahclock2.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.activity.SettingsActivity
import com.brimevel.makkahclock.helper.Weather
import com.brimevel.makkahclock.model.Language
import com.brimevel.makkahclock.model.PreferenceManager
import com.brimevel.makkahclock.model.capitalize
import com.brimevel.makkahclock.model.convertToArabic
import com.brimevel.makkahclock.model.prayer.MakkahPrayer
import com.brimevel.makkahclock.model.prayer.addMinutesToDate
import com.brimevel.makkahclock.model.prayer.adhan.Prayer
import com.brimevel.makkahclock.model.prayer.getDifferenceInMinitues
import com.tomerrosenfeld.customanalogclockview.CustomAnalogClock
import org.json.JSONObject
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class HomeFragment : Fragment() {

    /**
     * The single self-rescheduling tick; it is replaced on every call to updateMakkahClock.
     */
    private lateinit var runnable: Runnable
    /**
     * Runs the ticks on the thread that creates the fragment, so they can touch views directly.
     */
    private val handler = Handler()

    private lateinit var language: Language

    private var mContext: Context? = null

    companion object {
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passes false because the fragment manager attaches the returned view to the container
        // itself.
        return inflater.inflate(R.layout.frament_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val preferenceUtils = PreferenceManager.getInstance(requireContext())
        language = preferenceUtils.language

        // Loads the icon font into weather_icon, so that view draws its text with glyphs from that
        // font.
        requireView().findViewById<TextView>(R.id.weather_icon).typeface = Typeface.createFromAsset(requireContext().assets, "fonts/weathericons-regular-webfont.ttf")

        requireView().findViewById<Button>(R.id.btnSettings).setOnClickListener {
            val intent = Intent(requireContext(), SettingsActivity::class.java)
            startActivity(intent)
        }

        updateUI()
    }

    override fun onResume() {
        super.onResume()

        updateMakkahClock()
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(runnable)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(runnable)
    }

    /**
     * Public so it can be called again after settings change; each call re-reads location and
     * language from preferences.
     */
    fun updateUI() {
        val latitude = PreferenceManager.getInstance(requireContext()).latitude
        val longitude = PreferenceManager.getInstance(requireContext()).longitude
        val city = PreferenceManager.getInstance(requireContext()).city
        val country = PreferenceManager.getInstance(requireContext()).country
        requireView().findViewById<TextView>(R.id.titleLocal).text = "$city, $country"

        // The loader is hidden right away, before the weather answer arrives;
        // handleWeatherResponse hides it again when the answer comes.
        requireView().findViewById<ProgressBar>(R.id.loader).visibility = View.GONE

        language = PreferenceManager.getInstance(requireContext()).language

        // Any language other than ENGLISH asks for Arabic weather text.
        val languageStr = if(language == Language.ENGLISH) "en" else "ar"
        Weather.getWeather(latitude, longitude, languageStr) { handleWeatherResponse(it) }

        // Re-arms the tick, which drops any tick already pending.
        updateMakkahClock()
    }

    /**
     * Runs once per clock tick, so both prayer labels are recomputed about every second.
     */
    private fun calculatePrayer() {
        val preferenceUtils = PreferenceManager.getInstance(requireContext())
        val language = preferenceUtils.language


        val currentTime = Date()
        val calendar: Calendar = Calendar.getInstance()
        // The day comes from the device's default time zone, not the GMT+3 used by the clock.
        var day: Int = calendar.get(Calendar.DAY_OF_WEEK)

        // Returns the next prayer and how long until it; diff is shown as given, with no unit
        // added.
        val nextPrayerAndDiff = MakkahPrayer.instance.nextPrayer()

        // On Friday the noon prayer is shown as Juma; the current prayer is still updated below
        run nextPrayerBlock@{
            if(day == Calendar.FRIDAY) {
                // Prayers are matched by lower-cased name containment rather than by enum
                // equality.
                if(nextPrayerAndDiff.prayer.toString().toLowerCase().contains(Prayer.DHUHR.toString().toLowerCase())) {
                    requireView().findViewById<TextView>(R.id.nextPrayerTime).text = convertToArabic(nextPrayerAndDiff.diff.toString() + " " + getString(R.string.to) + " " + getString(R.string.juma_prayer), language)
                    return@nextPrayerBlock
                }
            }

            // QIYAM is tested first and any prayer name with no match gives an empty label.
            // Example: with prayer SUNRISE and diff 12, the label becomes "12" followed by the to
            // string and the sunrise string.
            val nextPrayer = if (nextPrayerAndDiff.prayer.toString().toLowerCase().contains(Prayer.QIYAM.toString().toLowerCase())) getString(R.string.imsak) else if(nextPrayerAndDiff.prayer.toString().toLowerCase().contains(Prayer.FAJR.toString().toLowerCase())) getString(R.string.fajr_prayer) else if(nextPrayerAndDiff.prayer.toString().toLowerCase().contains(Prayer.SUNRISE.toString().toLowerCase())) getString(R.string.sunrise) else if(nextPrayerAndDiff.prayer.toString().toLowerCase().contains(Prayer.DHUHR.toString().toLowerCase())) getString(R.string.duhur_prayer) else if(nextPrayerAndDiff.prayer.toString().toLowerCase().contains(Prayer.ASR.toString().toLowerCase())) getString(R.string.asr_prayer) else if(nextPrayerAndDiff.prayer.toString().toLowerCase().contains(Prayer.MAGHRIB.toString().toLowerCase())) getString(R.string.magrib_prayer) else if(nextPrayerAndDiff.prayer.toString().toLowerCase().contains(Prayer.ISHA.toString().toLowerCase())) getString(R.string.ishaa_prayer) else ""

            requireView().findViewById<TextView>(R.id.nextPrayerTime).text = convertToArabic(nextPrayerAndDiff.diff.toString() + " " + getString(R.string.to) + " " + nextPrayer, language)
        }


        // Pairs the current prayer with its start time; a null start time is read as Date(0).
        val currentPrayerAndTime = MakkahPrayer.instance.timeForCurrentPrayer()

        // The current-prayer label is shown only for the first 30 minutes after the start. With a
        // Date(0) start the window ends in 1970, so the label is hidden.
        val time30Min = addMinutesToDate(30, currentPrayerAndTime.second ?: Date(0))
        val diffInPrayerStart = Math.abs(getDifferenceInMinitues(currentPrayerAndTime.second ?: Date(0), currentTime))



        // Example: a start of 12:10 and a time of 12:25 give a window ending at 12:40 and a
        // difference of 15, so the text becomes "<name> started 15 minutes ago".
        if(currentTime < time30Min) {
            requireView().findViewById<TextView>(R.id.currentPrayerText).visibility = View.VISIBLE
            // The capitalized enum name stays as the label for any prayer not mapped below, such
            // as SUNRISE.
            var currentPrayer = capitalize(currentPrayerAndTime.first.toString())

            if(currentPrayerAndTime.first.toString().toLowerCase().contains(Prayer.QIYAM.toString().toLowerCase()))
                currentPrayer = getString(R.string.imsak)
            else if(currentPrayerAndTime.first.toString().toLowerCase().contains(Prayer.FAJR.toString().toLowerCase()))
                currentPrayer = getString(R.string.fajr_prayer)
            else if(currentPrayerAndTime.first.toString().toLowerCase().contains(Prayer.DHUHR.toString().toLowerCase()))
                currentPrayer = getString(R.string.duhur_prayer)
            else if(currentPrayerAndTime.first.toString().toLowerCase().contains(Prayer.ASR.toString().toLowerCase()))
                currentPrayer = getString(R.string.asr_prayer)
            else if(currentPrayerAndTime.first.toString().toLowerCase().contains(Prayer.MAGHRIB.toString().toLowerCase()))
                currentPrayer = getString(R.string.magrib_prayer)
            else if(currentPrayerAndTime.first.toString().toLowerCase().contains(Prayer.ISHA.toString().toLowerCase()))
                currentPrayer = getString(R.string.ishaa_prayer)

            // Applied after the mapping above, so on Friday a Dhuhr label is replaced by the Juma
            // string.
            if(day == Calendar.FRIDAY)
                if(currentPrayerAndTime.first.toString().toLowerCase().contains(Prayer.DHUHR.toString().toLowerCase()))
                    currentPrayer = getString(R.string.juma_prayer)

            // Zero, one and more minutes each get their own wording; abs makes the count positive
            // whichever way getDifferenceInMinitues orders its arguments.
            if(diffInPrayerStart.toInt() == 0) {
                currentPrayer = if(language == Language.ENGLISH) "$currentPrayer just started" else "$currentPrayer بدأ للتو "
            } else if(diffInPrayerStart.toInt() == 1) {
                currentPrayer = if(language == Language.ENGLISH) "$currentPrayer started $diffInPrayerStart minute ago" else convertToArabic("$currentPrayer بدأت $diffInPrayerStart منذ دقيقة ", language)
            }
            else
                currentPrayer = if(language == Language.ENGLISH) "$currentPrayer started $diffInPrayerStart minutes ago" else convertToArabic("$currentPrayer بدأت $diffInPrayerStart دقائق مضت ", language)

            requireView().findViewById<TextView>(R.id.currentPrayerText).text = currentPrayer
        } else {
            // INVISIBLE keeps the label's space in the layout, so the views around it do not move
            // when it hides.
            requireView().findViewById<TextView>(R.id.currentPrayerText).visibility = View.INVISIBLE
        }

    }

    private fun updateMakkahClock() {
        // Keep only one pending tick
        if (this::runnable.isInitialized) handler.removeCallbacks(runnable)

        // Create a Runnable
        this.runnable = Runnable {
            // Makkah time is built as a fixed GMT+3 offset rather than from the device zone.
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+3"))

            try {
                requireView().findViewById<CustomAnalogClock>(R.id.simpleAnalogClock)
                    .setTime(calendar)

                // Posts the next tick before the prayer update. If requireView throws on the line
                // above, the catch is reached first and no further tick is posted, so the loop
                // stops once the view is gone.
                updateMakkahClock()

                calculatePrayer()

            } catch (e: Exception) {
                println(e)
            }
        }

        // Every tick, including the first, waits one second before it runs.
        handler.postDelayed(runnable, 1000)
    }

    private fun handleWeatherResponse(json: JSONObject?) {
        // The answer may arrive after the view is destroyed; there is then nothing to show it in.
        if (view == null) return
        // Runs in both the null and non-null cases, so the loader is hidden even when no weather
        // data came back.
        requireView().findViewById<ProgressBar>(R.id.loader)?.visibility = View.GONE

        // A null answer leaves the weather and temperature labels as they were.
        if(json != null) {
            // Reads the "currently" object. A missing key makes getJSONObject or getDouble throw
            // JSONException, and nothing here catches it.
            val degreeCelsius = json.getJSONObject("currently").getDouble("temperature")
            val summary = json.getJSONObject("currently").get("summary")

            Log.d("Weather ", "" + degreeCelsius)

            requireView().findViewById<TextView>(R.id.home_weather)?.text = summary.toString()
            // Example: 31.456 is formatted as "31.46 °" and then passed through convertToArabic
            // with the language read in updateUI.
            requireView().findViewById<TextView>(R.id.home_temp)?.text = convertToArabic(String.format("%.2f", degreeCelsius) + " °", language)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keeps the attaching context in mContext.
        mContext = context
    }
}
