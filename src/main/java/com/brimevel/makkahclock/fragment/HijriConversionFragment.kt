/*
 * Shows today's date in both the Gregorian and the Umm al-Qura Hijri calendar and lets the user
 * pick a Gregorian date to convert. onViewCreated reads the language preference, shows the
 * date-picker icon that matches it, wires both icons to openDatePicker, and fills both text views
 * through todayDate. Picking a date in the dialog leads to doConversion, which overwrites the same
 * two text views. Today's Hijri date comes from Time4J, while picked dates are converted with
 * UmmalquraCalendar and SimpleDateFormat, so the two paths can format differently.
 */
package com.brimevel.makkahclock.fragment

import android.app.DatePickerDialog
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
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
import net.time4j.SystemClock
import net.time4j.calendar.HijriCalendar
import net.time4j.engine.StartOfDay
import net.time4j.format.expert.ChronoFormatter
import net.time4j.format.expert.PatternType

class HijriConversionFragment : Fragment() {
    companion object {
        fun newInstance(): HijriConversionFragment {
            return HijriConversionFragment()
        }
    }

    /**
     * Always shows the Gregorian date, whether it is today's date or the picked one.
     */
    private lateinit var textViewCurrentDate: TextView
    /**
     * Always shows the Hijri equivalent of the date in textViewCurrentDate.
     */
    private lateinit var textViewConvertedDate: TextView
    private lateinit var openDatePicker: ImageView
    /**
     * Set once in onViewCreated; todayDate and doConversion both read it, so neither may run
     * before onViewCreated.
     */
    private lateinit var language: Language

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_hijri_conversion, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        language = PreferenceManager.getInstance(requireContext()).language

        textViewCurrentDate = view.findViewById(R.id.textViewCurrentDate)
        textViewConvertedDate = view.findViewById(R.id.textViewConvertedDate)
        openDatePicker = view.findViewById(R.id.openDatePicker)

        // Only one of the two picker icons is visible for a given language, and both open the same
        // dialog.
        val openDatePicker2 = requireView().findViewById<ImageView>(R.id.openDatePicker2)
        if (language == Language.ARABIC) {
            openDatePicker2.visibility = View.VISIBLE
            openDatePicker.visibility = View.GONE
        } else {
            openDatePicker.visibility = View.VISIBLE
            openDatePicker2.visibility = View.GONE
        }

        openDatePicker.setOnClickListener {
            openDatePicker()
        }
        openDatePicker2.setOnClickListener {
            openDatePicker()
        }

        todayDate()
    }

    /**
     * Fills both views with today's date, using the locale "ar" for Arabic and "en" for every
     * other language.
     */
    private fun todayDate() {
        val lang = if (language == Language.ARABIC) "ar" else "en"

        val sysDate = SystemClock.inLocalView()
        // Takes today's local date in the islamic-umalqura variant; with StartOfDay.MORNING the
        // Hijri day is taken to begin in the morning rather than at sunset.
        var hDate = sysDate.now(
            HijriCalendar.family(),
            "islamic-umalqura",
            StartOfDay.MORNING
        ).toDate()

        val pattern = "MMMM dd, yyyy"
        val formatter: ChronoFormatter<HijriCalendar> =
            ChronoFormatter
                .setUp(HijriCalendar.family(), Locale(lang))
                .addPattern(pattern, PatternType.CLDR)
                .build()
                .withCalendarVariant("islamic-umalqura");
        // Prefixes the 1-based month number, so month ordinal 8 gives "9. " followed by the
        // formatted date.
        val currentDate = "${hDate.month.ordinal + 1}. ${formatter.format(hDate)}"
        Log.d("Hijri",currentDate)
        textViewConvertedDate.text = convertToArabic(currentDate, language)

        val date = java.util.Calendar.getInstance().time
        val dateInEnglish = SimpleDateFormat("dd MMMM, yyyy", Locale(lang)).format(date)
        textViewCurrentDate.text = convertToArabic(dateInEnglish, language)
    }

    /**
     * Seeds the dialog with today's date; DatePickerDialog months are zero-based, like
     * Calendar.MONTH.
     */
    private fun openDatePicker() {
        val c: Calendar = Calendar.getInstance()
        val year: Int = c.get(Calendar.YEAR)
        val month: Int = c.get(Calendar.MONTH)
        val day: Int = c.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog =
            DatePickerDialog(requireContext(), R.style.DialogTheme, DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->
                val handler = Handler()
                handler.postDelayed(Runnable {
                    doConversion(year,month,day)
                }, 500)
            }, year, month, day)
        datePickerDialog.show()
    }

    /**
     * The month is zero-based, so (2024, 0, 15) means 15 January 2024 at local midnight. Unlike
     * todayDate, this adds no month-number prefix to the Hijri text.
     */
    fun doConversion(year: Int, month: Int, day: Int) {
        val c = GregorianCalendar(year, month, day)
        val lang = if (language == Language.ARABIC) "ar" else "en"

        val format = SimpleDateFormat("dd MMMM, yyyy", Locale(lang))
        val dateInEnglish: String = format.format(c.time)

        textViewCurrentDate.text = convertToArabic(dateInEnglish, language)

        // same instant, formatted in the Umm al-Qura calendar
        val ummc = UmmalquraCalendar()
        ummc.time = c.getTime()
        // Swapping in the Umm al-Qura calendar makes the same pattern and locale print Hijri day,
        // month and year fields for the same instant.
        format.calendar = ummc

        val dateStr: String = format.format(ummc.getTime())
        textViewConvertedDate.text = convertToArabic(dateStr, language)
    }

}
