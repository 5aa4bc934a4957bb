/*
 * Turns an Alarm's epoch date and its week-day bit mask into display strings in the
 * configuration's first locale. getDays and setDays convert between the bits and a seven-slot
 * array, which formatDays uses to filter the short day names.
 */
package com.brimevel.makkahclock.model.alarm

import android.content.Context
import android.text.format.DateFormat
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Formats an Alarm's date, time and week days in the screen's language. Day arrays run from
 * Sunday (index 0) to Saturday.
 */
class DateTime(private val context: Context) {
    private val locale = context.resources.configuration.locales[0]
    private val symbols = DateFormatSymbols(locale)

    /**
     * DateFormatSymbols indexes days by Calendar.SUNDAY (1) to SATURDAY (7) and leaves index 0
     * unused. Copying 1 until 8 puts Sunday at index 0.
     */
    val fullDayNames: Array<String> = symbols.weekdays.copyOfRange(1, 8)
    private val shortDayNames: Array<String> = symbols.shortWeekdays.copyOfRange(1, 8)

    fun is24hClock(): Boolean = DateFormat.is24HourFormat(context)

    fun formatDate(alarm: Alarm): String =
        SimpleDateFormat("EEE, dd MMM yyyy", locale).format(Date(alarm.date))

    fun formatTime(alarm: Alarm): String =
        SimpleDateFormat(if (is24hClock()) "HH:mm" else "hh:mm a", locale).format(Date(alarm.date))

    fun formatDays(alarm: Alarm): String {
        val days = getDays(alarm)
        return shortDayNames.filterIndexed { i, _ -> days[i] }.joinToString(", ")
    }

    fun getDays(alarm: Alarm): BooleanArray = BooleanArray(7) { alarm.days and (1 shl it) != 0 }

    fun setDays(alarm: Alarm, days: BooleanArray) {
        // Example: Sunday and Tuesday checked set bits 0 and 2, so days becomes 1 + 4 = 5. getDays
        // on 5 gives true at indexes 0 and 2.
        alarm.days = days.foldIndexed(0) { i, bits, on -> if (on) bits or (1 shl i) else bits }
    }
}
