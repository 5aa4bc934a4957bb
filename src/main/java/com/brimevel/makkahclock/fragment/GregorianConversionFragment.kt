/*
 * Shows today's date in the Umm al-Qura Hijri calendar and in the Gregorian calendar, and converts
 * a Hijri date the user picks into its Gregorian date. onViewCreated reads the language
 * preference, binds the views, shows one of two picker icons and fills both text views through
 * todayDate. Tapping either icon opens a HijriDatePickerDialog, and 500 ms after a date is chosen
 * doConversion overwrites both text views. Every displayed string passes through convertToArabic
 * with the stored language.
 */
package com.brimevel.makkahclock.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.model.Language
import com.brimevel.makkahclock.model.PreferenceManager
import com.brimevel.makkahclock.model.convertToArabic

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

/**
 * Covers deprecated calls such as the no-argument Handler constructor used in openDatePicker.
 */
@Suppress("DEPRECATION")
class GregorianConversionFragment : Fragment() {
    private lateinit var textViewCurrentDate: TextView
    private lateinit var textViewConvertedDate: TextView
    private lateinit var openDatePicker: ImageView
    /**
     * Set once in onViewCreated; todayDate, openDatePicker and doConversion all read it, so
     * calling the public doConversion before then throws UninitializedPropertyAccessException.
     */
    private lateinit var language: Language


    companion object {
        fun newInstance(): GregorianConversionFragment {
            return GregorianConversionFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_gregorian_conversion, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        language = PreferenceManager.getInstance(this.requireContext()).language
        textViewCurrentDate = view.findViewById(R.id.textViewCurrentDate)
        textViewConvertedDate = view.findViewById(R.id.textViewConvertedDate)
        openDatePicker = view.findViewById(R.id.openDatePicker)
        // Arabic layouts show openDatePicker2 and hide openDatePicker; both get the same click
        // listener below, so whichever is visible opens the picker.
        if (language == Language.ARABIC) {
           requireView().findViewById<ImageView>(R.id.openDatePicker2).visibility = View.VISIBLE
            openDatePicker.visibility = View.GONE
        } else {
            openDatePicker.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.openDatePicker2).visibility = View.GONE
        }
        openDatePicker.setOnClickListener{openDatePicker()}
        requireView().findViewById<ImageView>(R.id.openDatePicker2).setOnClickListener{openDatePicker()}
        todayDate()

    }


    private fun todayDate() {
        // Only two locales are used: Arabic, or English for every other language value.
        val languageTag = if (language == Language.ARABIC) "ar" else "en"
        val formatter = ChronoFormatter.setUp(
            HijriCalendar.family(),
            Locale(languageTag))
                .addPattern("MMMM dd, yyyy", PatternType.CLDR)
                .build()
                .withCalendarVariant("islamic-umalqura")

        // Use SystemClock to get the current time only
        val homeYearMonth = SystemClock.inLocalView().now(
            HijriCalendar.family(),
            "islamic-umalqura",
            StartOfDay.MORNING);

        // Keeps only the calendar date, whose day boundary follows StartOfDay.MORNING rather than
        // midnight.
        val hijriDate = homeYearMonth.toDate()


        // The month ordinal is zero-based, so the ninth Hijri month (ordinal 8) gets the prefix
        // "9. " before the formatted date.
        val MonthDay=    (hijriDate.month.ordinal + 1).toString() + ". "+  formatter.format(hijriDate)
        android.util.Log.d("Hijri", MonthDay)


        textViewCurrentDate.setText(convertToArabic(MonthDay, language))



        // The Gregorian side uses the device's current instant and the pattern "dd MMMM, yyyy",
        // which differs from the Hijri line's "MMMM dd, yyyy".
        val calendar2 = Calendar.getInstance()
        val dateString2 = java.text.SimpleDateFormat("dd MMMM, yyyy", Locale(languageTag)).format(calendar2.time)
        textViewConvertedDate.text = convertToArabic(dateString2, language)


    }

    @SuppressLint("SetTextI18n")
    private  fun openDatePicker(){
        // Its YEAR, MONTH and DAY_OF_MONTH fields are Hijri, so the picker opens on today's Hijri
        // date; MONTH is zero-based as in java.util.Calendar.
        val now = UmmalquraCalendar()

        val datePickerDialog = HijriDatePickerDialog.newInstance(object : HijriDatePickerDialog.OnDateSetListener {
            override fun onDateSet(
                view: HijriDatePickerDialog?,
                year : Int,  month : Int, dayOfMonth: Int
            ) {

                print(year)
                print(month)
                print(dayOfMonth)
                // Runs the conversion 500 ms after selection on the Handler bound to the calling
                // thread's looper.
                Handler().postDelayed({
                doConversion(month, dayOfMonth, year)
            }, 500)
            }

        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
        datePickerDialog.setThemeDark(false)
        datePickerDialog.vibrate(false)
        // Closes the dialog when the hosting activity pauses instead of keeping it across the
        // pause.
        datePickerDialog.dismissOnPause(true)
        datePickerDialog.showYearPickerFirst(false)
        datePickerDialog.version=HijriDatePickerDialog.Version.VERSION_2
        datePickerDialog.setAccentColor(ContextCompat.getColor(requireContext(), R.color.colorSecondary))
        if (language == Language.ARABIC)
        {
            datePickerDialog.setLocale(Locale("ar"));
            datePickerDialog.setTitle("تحويل التاريخ الهجري إلى التاريخ الميلادي")

        }
        else
        {
            datePickerDialog.setLocale(Locale("en"));
            datePickerDialog.setTitle("Hijri To Gregorian")

        }
        datePickerDialog.show(requireActivity().supportFragmentManager, "DatePickerDialog")
    }
    @SuppressLint("SetTextI18n")
    fun doConversion(monthOfYear: Int, dayOfMonth: Int, year: Int) {
        val languageTag = if (language == Language.ARABIC) "ar" else "en"

        // Takes the picker's zero-based month unchanged; this single instant is formatted twice,
        // once as Hijri and once as Gregorian.
        val calendar = UmmalquraCalendar(year, monthOfYear, dayOfMonth)
        val format = SimpleDateFormat("", Locale(languageTag))
        // Giving the format the Hijri calendar makes the day, month name and year come out in Umm
        // al-Qura terms.
        format.setCalendar(calendar)
        format.applyPattern("dd MMMM, yyyy")
        val islamicDate = format.format(calendar.time)
        textViewCurrentDate.text = convertToArabic(islamicDate, language)


        // Copies only the instant; the text below comes from a new SimpleDateFormat that keeps its
        // locale's default calendar.
        val gregorianCalendar = GregorianCalendar()
        gregorianCalendar.time = calendar.time
        val gregorianDate = SimpleDateFormat("dd MMMM, yyyy", Locale(languageTag)).format(gregorianCalendar.time)

        textViewConvertedDate.text = convertToArabic(gregorianDate, language)


    }

}
