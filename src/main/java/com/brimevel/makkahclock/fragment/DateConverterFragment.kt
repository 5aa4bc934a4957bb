/*
 * Converts dates between the Gregorian and Hijri calendars on one screen. When the view is created
 * it shows today in Gregorian form and asks the remote service, through ServiceVolley's "gToH"
 * endpoint, for the Hijri equivalent; picking a Gregorian date sends the same request for the new
 * date. The language read in onViewCreated decides between Arabic and English month names and
 * picker titles, so it has to be set before a picker opens or a response is handled. Responses are
 * applied only while the fragment still has a view, and a null response shows a snackbar asking to
 * try again.
 */
package com.brimevel.makkahclock.fragment

import android.app.DatePickerDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.android.volley.Request
import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar
import com.google.android.material.snackbar.Snackbar
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.helper.ServiceVolley
import com.brimevel.makkahclock.model.PreferenceManager
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import net.alhazmy13.hijridatepicker.date.hijri.HijriDatePickerDialog
import net.time4j.SystemClock
import net.time4j.calendar.HijriCalendar
import net.time4j.engine.StartOfDay
import net.time4j.format.expert.ChronoFormatter
import net.time4j.format.expert.PatternType
import org.json.JSONObject

class DateConverterFragment : Fragment() {
    /**
     * Name of the stored language enum; "ar" selects Arabic text and anything else selects
     * English. It stays empty until onViewCreated runs.
     */
    private var language = ""

    companion object {
        fun newInstance() = DateConverterFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_date_convertor, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        language = PreferenceManager.getInstance(requireContext()).language.name
        // Making the configuration locale the JVM default means the SimpleDateFormat below, which
        // is built without a locale, prints the weekday name in the app's language.
        val myLocale = resources.configuration.locale
        java.util.Locale.setDefault(myLocale)
        val today = Calendar.getInstance().time

        val sdf = SimpleDateFormat("EEEE, dd-MM-yyyy")
        val c = Calendar.getInstance()
        val currentYear = c.get(Calendar.YEAR)
        val currentMonth = c.get(Calendar.MONTH)
        val currentDay = c.get(Calendar.DAY_OF_MONTH)
        val formattedDateForText = sdf.format(today)
        requireView().findViewById<TextView>(R.id.dc_selected_gre).text = formattedDateForText
        // Calendar months run 0–11, hence the +1; month and day are then zero-padded to two
        // digits, so 5 March 2024 becomes day "05", month "03" and the posted string "05-03-2024".
        val gregorianMonth = (if ((currentMonth + 1) < 10) "0" else "") + (currentMonth + 1).toString()
        val gregorianDay= (if ((currentDay) < 10) "0" else "") + (currentDay).toString()
        val formattedDateForPosting = "$gregorianDay-$gregorianMonth-$currentYear"
        // The full display text is passed along so the response handler also fills the Gregorian
        // explanation; a date picked later passes an empty string instead.
        hitApiForFirstTime(formattedDateForPosting,formattedDateForText)

        requireView().findViewById<ImageView>(R.id.dc_gre_select_btn).setOnClickListener {
             showGreDatePicker()
        }

        requireView().findViewById<ImageView>(R.id.dc_hijri_select_btn).setOnClickListener {
            datePicker()
        }

        hijriDate()



    }

    /**
     * Works out today's Umm al-Qura Hijri date twice, once with Time4J and once with
     * UmmalquraCalendar, and sends both results only to Logcat.
     */
    private fun hijriDate() {

        val formatter = ChronoFormatter.setUp(HijriCalendar.family(), java.util.Locale.ENGLISH)
            .addPattern(
                "MMMM dd, yyyy",
                PatternType.CLDR
            )
            .build()
            .withCalendarVariant("islamic-umalqura")

        // The Umm al-Qura variant is read with the day starting in the morning
        // (StartOfDay.MORNING) rather than at midnight.
        val hijri = SystemClock
            .inLocalView()
            .now(
                HijriCalendar.family(),
                "islamic-umalqura", StartOfDay.MORNING
            ).toDate()
        // The month enum ordinal is zero-based, so the ninth month puts "9. " before the text
        // formatted as "MMMM dd, yyyy".
        val hijriString: String =
            "${hijri.month.ordinal + 1}. " + formatter.format(hijri)
        Log.d(
            "Hijri",
            hijriString
        )

        val c = Calendar.getInstance()

        //Here we are getting the current Date, Month, and Year
        val year = c[Calendar.YEAR]
        val month = c[Calendar.MONTH]
        val day = c[Calendar.DAY_OF_MONTH]
        // Rebuilding the date from year, month and day drops the time of day before it goes to
        // UmmalquraCalendar, whose fields then read as Hijri year, zero-based month and day.
        val gcal = GregorianCalendar(year, month, day)
        val HijriCal: Calendar = UmmalquraCalendar()
        HijriCal.time = gcal.time
        Log.d(
            "Gregorian",
            HijriCal[Calendar.YEAR].toString()
        )
        Log.d(
            "Gregorian",
            (HijriCal[Calendar.MONTH] + 1).toString()
        )
        Log.d(
            "Gregorian",
            HijriCal[Calendar.DAY_OF_MONTH].toString()
        )
        val UQyear= HijriCal[Calendar.YEAR]
        val UQmonth = HijriCal[Calendar.MONTH] + 1
        val UQday = HijriCal[Calendar.DAY_OF_MONTH]
        Log.d("Gregorian", HijriCal.getDisplayName(Calendar.MONTH,Calendar.LONG,Locale.ENGLISH))

    }

    /**
     * Opens a Hijri picker preset to today's Umm al-Qura date; the chosen date is only logged,
     * with its month made one-based.
     */
    private fun datePicker() {
        val calendar = UmmalquraCalendar()
        val datePickerDialog = HijriDatePickerDialog.newInstance(
            HijriDatePickerDialog.OnDateSetListener { _, year, month, day ->
                print(year)
                print(month)
                print(day)
                Log.d(
                    "HijriDate",
                    "You picked the following date: $day - ${month + 1} - $year"
                )
            },
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH]
        )
        datePickerDialog.setThemeDark(false)
        datePickerDialog.vibrate(false)
        // The dialog closes when the activity pauses instead of being restored.
        datePickerDialog.dismissOnPause(true)
        datePickerDialog.showYearPickerFirst(false)
        datePickerDialog.setVersion(HijriDatePickerDialog.Version.VERSION_2)
        datePickerDialog.setAccentColor(ContextCompat.getColor(requireContext(), R.color.colorSecondary))
        datePickerDialog.setTitle("DatePicker Title")

        // The placeholder title set above is always replaced here: an Arabic locale and title when
        // the language is "ar", and English otherwise.
        if (language == "ar"){
            datePickerDialog.setLocale(Locale("ar"))
            datePickerDialog.setTitle("تحويل التاريخ الهجري إلى التاريخ الميلادي")
        }
        else{
            datePickerDialog.setLocale(Locale("en"))
            datePickerDialog.setTitle("Hijri To Gregorian")
        }

        datePickerDialog.show(parentFragmentManager, "Datepickerdialog")
    }
    /**
     * Sends a dd-MM-yyyy date to the "gToH" endpoint and fills the Hijri views from the reply.
     * When formattedDateForText is empty, the selected-Hijri and Gregorian explanation views are
     * left untouched, and only the Hijri explanation changes.
     */
    private fun hitApiForFirstTime(formattedDateForPosting: String,formattedDateForText: String) {
        Log.d("FirstDate", "" + formattedDateForPosting)
        val customRequest = ServiceVolley()
        val requetBody = JSONObject()
        requetBody.put("date", formattedDateForPosting)

        customRequest.call(
            null,
            "gToH",
            Request.Method.GET,
            requetBody
        ) { response ->
            // An answer that arrives after this view is gone has nowhere to be shown.
            if (view == null) return@call
            // A null response is treated as a failed call; the snackbar is anchored to the
            // activity's content view.
            if (response == null) {
                Snackbar.make(
                    activity?.findViewById<View>(android.R.id.content)!!,
                    getString(R.string.try_again_later),
                    Snackbar.LENGTH_LONG
                ).show()
            } else {
                // Expects data.hijri to hold date, day, year and a month object with "en" and "ar"
                // names; if any key is missing, getJSONObject or getString throws JSONException.
                val data = response.getJSONObject("data")
                val hijrijson = data.getJSONObject("hijri")
                val hMonth = hijrijson.getJSONObject("month")
                val hDate = hijrijson.getString("date")
                val hDay =   hijrijson.getString("day")
                val hYear =  hijrijson.getString("year")
                val hMonthEn = hMonth.getString("en")
                val hMonthAr = hMonth.getString("ar")



                if(formattedDateForText!="") {
                    requireView().findViewById<TextView>(R.id.dc_selected_hijri).text = hDate.toString()
                    requireView().findViewById<TextView>(R.id.dc_gre_exp).text = formattedDateForText.toString()
                }

                // Shows the service's date string and then a long form built from day, month name
                // and year, such as "14 Ramadan 1445"; only the month name depends on the
                // language.
                if(language =="ar"){
                    requireView().findViewById<TextView>(R.id.dc_hijri_exp).text = hDate + "\n\n Or \n\n"+hDay + " " +hMonthAr +" "+ hYear
                }
                else{
                    requireView().findViewById<TextView>(R.id.dc_hijri_exp).text = hDate + "\n\n Or \n\n"+hDay + " " +hMonthEn +" "+ hYear
                }

            }
        }
    }
    /**
     * Opens the platform date picker on today. On selection it formats the date, updates the
     * header text and requests the Hijri conversion.
     */
    fun showGreDatePicker() {
        val c = Calendar.getInstance()

        //Here we are getting the current Date, Month, and Year
        val dateFormatSymbols = DateFormatSymbols()
        val mYear = c[Calendar.YEAR]
        val mMonth = c[Calendar.MONTH]
        val mDay = c[Calendar.DAY_OF_MONTH]


        //Creating a DatePickerDialog
        val datePickerDialog = DatePickerDialog(
            requireContext(),
            { view, year, monthOfYear, dayOfMonth ->
                val mm = monthOfYear + 1
                // Same zero padding as on first load: picking 7 January 2025 (monthOfYear 0) gives
                // "07-01-2025".
                val m = (if (mm < 10) "0" else "") + mm.toString()
                val d = (if (dayOfMonth < 10) "0" else "") + dayOfMonth.toString()
                val date = "$d-$m-$year"

                // Weekday of the picked date, not of today
                val selected = Calendar.getInstance()
                selected.set(year, monthOfYear, dayOfMonth)
                // DateFormatSymbols.weekdays is indexed by Calendar.DAY_OF_WEEK (1 is Sunday and
                // index 0 is empty), so the field value can be used as the index directly.
                val dayofWeek=dateFormatSymbols.weekdays[selected[Calendar.DAY_OF_WEEK]]

                requireView().findViewById<TextView>(R.id.dc_selected_gre).text = dayofWeek.toString() + ", "+d+"-"+m+"-"+year
                hitApiForFirstTime(date, "")

            }, mYear, mMonth, mDay
        )

        datePickerDialog.show()
    }
    /**
     * Sends a date to the "hToG" endpoint and writes the Gregorian weekday and date into the
     * Gregorian explanation view.
     */
    fun convertHijriDate(date: String) {
        val customRequest = ServiceVolley()
        val requetBody = JSONObject()
        requetBody.put("date", date)

        customRequest.call(null, "hToG", Request.Method.GET, requetBody
        ) { response ->
            if (view == null) return@call
            if (response == null) {
                Snackbar.make(
                    activity?.findViewById<View>(android.R.id.content)!!,
                    getString(R.string.try_again_later),
                    Snackbar.LENGTH_LONG
                ).show()
            } else {

                // Expects data.gregorian to hold a date string and a weekday object; the English
                // weekday name is used whatever the language.
                val data =  response.getJSONObject("data")
                val gregorianJson = data.getJSONObject("gregorian")
                val gregorianWeekday = gregorianJson.getJSONObject("weekday")
                val gregorianDate = gregorianJson.getString("date")
                val gregorianWeekdayens = gregorianWeekday.getString("en")

                requireView().findViewById<TextView>(R.id.dc_gre_exp).text =gregorianWeekdayens +", "+  gregorianDate.toString()



            }
        }
    }

}
