/*
 * Tests the date converter fragment hosted in a plain AppCompatActivity. openConverter stores the
 * language on a fresh app, then adds the fragment at once and drains the main looper so the
 * pager's pages are created. page() selects a tab and returns the page fragment's view. The Hijri
 * tab picks through a DatePickerDialog, while the Gregorian tab picks through a DialogFragment of
 * NumberPickers. Results are read only after idling past the converter's delay.
 */
package com.brimevel.makkahclock.convert

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.TestSupport
import com.brimevel.makkahclock.fragment.DateConverterFragmentNew
import com.brimevel.makkahclock.model.Language
import com.brimevel.makkahclock.model.PreferenceManager
import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DateConverterTest {
    private lateinit var activity: AppCompatActivity
    private lateinit var host: DateConverterFragmentNew

    private fun openConverter(language: Language) {
        // The language is stored before the activity and fragment exist, so both start in that
        // language.
        PreferenceManager.getInstance(TestSupport.freshApp()).language = language
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host = DateConverterFragmentNew.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Selects the tab and returns the page's view (position 0 Gregorian, 1 Hijri). */
    private fun page(position: Int): View {
        activity.findViewById<TabLayout>(R.id.tabs).getTabAt(position)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        // Confirms that the tab click moved the pager, so a page out of sync fails here instead of
        // returning the wrong view.
        assertEquals(position, activity.findViewById<ViewPager2>(R.id.view_pager).currentItem)
        // FragmentStateAdapter tags each page fragment "f" plus its item id, which by default is
        // its position, so "f1" is the Hijri page.
        return host.childFragmentManager.findFragmentByTag("f$position")!!.requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The conversion runs half a second after the picker answers. */
    private fun afterConversion() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    @Test
    fun bothTabsOpenWithTodayInBothCalendarsAndEnglishPickerIcon() {
        openConverter(Language.ENGLISH)
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Gregorian", "Hijri"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // Today in the page's Gregorian format, for example "11 March, 2024".
        val gregorianToday = SimpleDateFormat("dd MMMM, yyyy", Locale.ENGLISH).format(Date())
        // the Hijri day starts in the morning (6 am); cross-checked against the other Umm al-Qura calendar
        val hijri = UmmalquraCalendar().apply { time = Date(System.currentTimeMillis() - 6 * 3_600_000L) }
        // The Hijri text is matched piece by piece: the month number plus ". ", then the
        // zero-padded day with a comma, then the year. For 1 Ramadhan 1445 (zero-based month 8)
        // the pieces are "9. ", "01," and "1445".
        val hijriParts = listOf("${hijri[Calendar.MONTH] + 1}. ", "%02d,".format(hijri[Calendar.DAY_OF_MONTH]), "${hijri[Calendar.YEAR]}")
        for (position in 0..1) {
            val view = page(position)
            // Page 0 shows Hijri as its current date and Gregorian as converted, and page 1 the
            // reverse, so the two ids swap with the position.
            val hijriText = view.text(if (position == 0) R.id.textViewCurrentDate else R.id.textViewConvertedDate)
            assertTrue(hijriText, hijriText.startsWith(hijriParts[0]) && hijriParts.drop(1).all { it in hijriText })
            assertEquals(gregorianToday, view.text(if (position == 0) R.id.textViewConvertedDate else R.id.textViewCurrentDate))
            // In English only the first picker icon shows; the Arabic test checks that the two
            // icons swap.
            assertEquals(View.VISIBLE, view.findViewById<View>(R.id.openDatePicker).visibility)
            assertEquals(View.GONE, view.findViewById<View>(R.id.openDatePicker2).visibility)
        }
        // leaving the screen takes its pages with it
        activity.supportFragmentManager.beginTransaction().remove(host).commitNow()
        // Once the host is removed, the activity's fragment manager holds no fragments.
        assertEquals(emptyList<Any>(), activity.supportFragmentManager.fragments)
    }

    /**
     * Sets 11 March 2024 and confirms; Calendar.MARCH is 2, the zero-based month that
     * DatePickerDialog expects.
     */
    private fun pickGregorian(view: View, pickerIcon: Int) {
        view.findViewById<View>(pickerIcon).performClick()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        dialog.updateDate(2024, Calendar.MARCH, 11)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        afterConversion()
    }

    @Test
    fun hijriTabConvertsPickedGregorianDateToUmmAlQura() {
        openConverter(Language.ENGLISH)
        val view = page(1)
        pickGregorian(view, R.id.openDatePicker)
        assertEquals("11 March, 2024", view.text(R.id.textViewCurrentDate))
        // The fragment must turn 11 March 2024 into 1 Ramadhan 1445 on the Umm al-Qura calendar.
        assertEquals("01 Ramadhan, 1445", view.text(R.id.textViewConvertedDate))
    }

    @Test
    fun arabicShowsSecondPickerIconAndArabicDigits() {
        openConverter(Language.ARABIC)
        for (position in 0..1) {
            val page = page(position)
            assertEquals(View.GONE, page.findViewById<View>(R.id.openDatePicker).visibility)
            assertEquals(View.VISIBLE, page.findViewById<View>(R.id.openDatePicker2).visibility)
        }
        val view = page(1)
        pickGregorian(view, R.id.openDatePicker2)
        // Arabic output uses Arabic-Indic digits and Arabic month names, with no comma.
        assertEquals("١١ مارس ٢٠٢٤", view.text(R.id.textViewCurrentDate))
        assertEquals("٠١ رمضان ١٤٤٥", view.text(R.id.textViewConvertedDate))
    }

    @Test
    fun gregorianTabConvertsPickedHijriDate() {
        openConverter(Language.ENGLISH)
        val view = page(0)
        view.findViewById<View>(R.id.openDatePicker).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The Hijri picker is a DialogFragment tagged "DatePickerDialog"; its AlertDialog holds
        // the NumberPickers.
        val picker = activity.supportFragmentManager.findFragmentByTag("DatePickerDialog") as DialogFragment
        val dialog = picker.requireDialog() as AlertDialog
        // The destructuring relies on the pickers appearing in view order as day, month, year.
        val (day, month, year) = numberPickers(dialog.window!!.decorView)
        year.value = 1445
        // Months are zero-based here too, so RAMADHAN names the ninth month.
        month.value = UmmalquraCalendar.RAMADHAN
        day.value = 1
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        afterConversion()
        assertEquals("01 Ramadhan, 1445", view.text(R.id.textViewCurrentDate))
        assertEquals("11 March, 2024", view.text(R.id.textViewConvertedDate))
    }

    /**
     * Walks the tree depth-first with children in index order, so the result follows layout order.
     */
    private fun numberPickers(view: View): List<NumberPicker> = when (view) {
        is NumberPicker -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { numberPickers(view.getChildAt(it)) }
        else -> emptyList()
    }
}
