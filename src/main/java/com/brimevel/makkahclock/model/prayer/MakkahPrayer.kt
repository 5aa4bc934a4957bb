/*
 * Works out Umm al-Qura prayer times from coordinates, either passed in or read from preferences,
 * then finds the next prayer and formats how long remains until it. The calculatePrayers overloads
 * build PrayerTimes from Coordinates, DateComponents and the method parameters. todayPrayers and
 * tomorrowPrayer feed currentPrayer and nextPrayer, and nextPrayer formats the gap with
 * getDifference. Preference access goes through App.instance, which must be set before any call or
 * the !! throws. The notification extensions read and write a per-prayer alarm flag in the same
 * preferences.
 */
package com.brimevel.makkahclock.model.prayer

import com.brimevel.makkahclock.helper.App
import com.brimevel.makkahclock.model.PreferenceManager
import com.brimevel.makkahclock.model.prayer.adhan.CalculationMethod
import com.brimevel.makkahclock.model.prayer.adhan.Coordinates
import com.brimevel.makkahclock.model.prayer.adhan.DateComponents
import com.brimevel.makkahclock.model.prayer.adhan.Prayer
import com.brimevel.makkahclock.model.prayer.adhan.PrayerTimes
import java.util.Calendar
import java.util.Date
import com.brimevel.makkahclock.model.Language
import com.brimevel.makkahclock.model.notification.NotificationUtils
import java.util.Collections
import java.util.EnumSet
import java.util.concurrent.TimeUnit

class MakkahPrayer {

    companion object {
        /**
         * Mutable shared instance; the class holds no fields, so every instance gives the same
         * results.
         */
        var instance: MakkahPrayer = MakkahPrayer()
    }

    fun calculatePrayers(latitude: String, longitude: String, date: Date = Date())
            : PrayerTimes {

        val coordinates = Coordinates(latitude.toDouble(), longitude.toDouble())
        val params = CalculationMethod.UMM_AL_QURA.parameters
        return PrayerTimes(
            coordinates,
            DateComponents.from(date),
            params
        )
    }

    /**
     * Same calculation as above, but the coordinates come from the stored preference strings.
     */
    fun calculatePrayers(date: Date = Date())
            : PrayerTimes {
        val latitude: String =
            PreferenceManager.getInstance(App.instance!!.applicationContext).latitude
        val longitude: String =
            PreferenceManager.getInstance(App.instance!!.applicationContext).longitude

        val coordinates = Coordinates(latitude.toDouble(), longitude.toDouble())
        val params = CalculationMethod.UMM_AL_QURA.parameters
        return PrayerTimes(
            coordinates,
            DateComponents.from(date),
            params
        )
    }

    private fun todayPrayers() = calculatePrayers()

    /**
     * Calendar adds one day to now in the default time zone; nextPrayer uses the result to find
     * the next day's qiyam after isha.
     */
    private fun tomorrowPrayer(): PrayerTimes {
        val tomorrowDateComps = Calendar.getInstance()
        tomorrowDateComps.add(Calendar.DAY_OF_YEAR, 1)

        val tomorrowDate = tomorrowDateComps.getTime()

        val latitude: String =
            PreferenceManager.getInstance(App.instance!!.applicationContext).latitude
        val longitude: String =
            PreferenceManager.getInstance(App.instance!!.applicationContext).longitude
        val coordinates = Coordinates(latitude.toDouble(), longitude.toDouble())
        val params = CalculationMethod.UMM_AL_QURA.parameters
        return PrayerTimes(
            coordinates,
            DateComponents.from(tomorrowDate),
            params
        )
    }

    fun currentPrayer(): Prayer {
        return todayPrayers().currentPrayer()
    }

    /**
     * Today's times are calculated a second time here; the returned time is nullable as declared
     * by the Pair type.
     */
    fun timeForCurrentPrayer(): Pair<Prayer, Date?> {
        val prayer = currentPrayer()
        return Pair(prayer, todayPrayers().timeForPrayer(prayer))
    }

    /**
     * Compares now against today's times in order and returns the first time still ahead, with its
     * gap text; tomorrow's times are calculated on every call but read only after isha.
     */
    fun nextPrayer() : PrayerDateDifference{
        val now = Date()
        val prayers = todayPrayers()
        val tomorrowsPrayer: PrayerTimes = tomorrowPrayer()
        var next : Prayer = Prayer.NONE
        var date: Date = Date()
        var diff: String  = ""

        // Before fajr, picks qiyam while today's qiyam is still ahead, otherwise fajr.
        if(now.before(prayers.fajr)) {
            if(now.before(prayers.qiyam)) {
                next = Prayer.QIYAM
                date = prayers.qiyam
            } else {
                next = Prayer.FAJR
                date = prayers.fajr
            }
            diff = getDifference(now, date)
        }
        else if( now.after(prayers.qiyam) && now.before(prayers.fajr) ) {
            next = Prayer.FAJR
            date = prayers.fajr
            diff = getDifference(now, date)
        }
        else if( now.after(prayers.fajr) && now.before(prayers.sunrise) ){
            next = Prayer.SUNRISE
            date = prayers.sunrise
            diff = getDifference(now, date)
        }
        else if( now.after(prayers.sunrise) && now.before(prayers.dhuhr) ){
            next = Prayer.DHUHR
            date = prayers.dhuhr
            diff = getDifference(now, date)
        }
        else if( now.after(prayers.dhuhr) && now.before(prayers.asr) ){
            next = Prayer.ASR
            date = prayers.asr
            diff = getDifference(now, date)
        }
        else if( now.after(prayers.asr) && now.before(prayers.maghrib) ){
            next = Prayer.MAGHRIB
            date = prayers.maghrib
            diff = getDifference(now, date)
        }
        else if( now.after(prayers.maghrib) && now.before(prayers.isha) ){
            next = Prayer.ISHA
            date = prayers.isha
            diff = getDifference(now, date)
        }
        // if now is after isha, then next is tomorrow's qiyam
        else if( now.after(prayers.isha)) {
            next = Prayer.QIYAM
            date = tomorrowsPrayer.qiyam
            diff = getDifference(now, date)
        }
        else {
            diff =""
        }
        return PrayerDateDifference(next, date, diff)
    }


}

fun MakkahPrayer.printDate(date: Date) {
    println(date)
}

/**
 * The 60000L literal makes the multiplication Long, so large minute counts don't overflow Int; for
 * example, 90 minutes adds 5,400,000 ms.
 */
fun addMinutesToDate(minutes: Int, beforeTime: Date): Date {
    return Date(beforeTime.time + (minutes * 60000L))
}

/**
 * Only resets the stored flag for every Prayer value, NONE included.
 */
fun MakkahPrayer.clearAllPrayerNotifications() {
    for(prayerObj: Prayer in Prayer.values()) {
        PreferenceManager.getInstance(App.instance!!.applicationContext).setPrayerIsAlarmOn(prayerObj.name, false)
    }
}

fun MakkahPrayer.removePrayerNotification(prayerObj: Prayer) {
    PreferenceManager.getInstance(App.instance!!.applicationContext).setPrayerIsAlarmOn(prayerObj.name, false)
}

/**
 * Schedules only while the flag is off, then sets it, so repeated calls schedule once until the
 * flag is cleared; adding 0 days leaves the tag as today's day of year.
 */
fun MakkahPrayer.setNotificationForPrayer(prayerObj: Prayer, date: Date) {
    val prefs = PreferenceManager.getInstance(App.instance!!.applicationContext)

    if(!prefs.isPrayerAlarmSet(prayerObj.name)) {
        val tomorrowDateComps = Calendar.getInstance()
        tomorrowDateComps.add(Calendar.DAY_OF_YEAR, 0)
        val tomorrowDay = tomorrowDateComps.get(Calendar.DAY_OF_YEAR)

        NotificationUtils.instance.schedulePrayerAlarm(date.time, prayerObj.name, tomorrowDay.toString())

        prefs.setPrayerIsAlarmOn(prayerObj.name, true)
    }
}

/**
 * Same steps without the flag check, so every call schedules again.
 */
fun MakkahPrayer.setNotificationForPrayerDebug(prayerObj: Prayer, date: Date) {
    val prefs = PreferenceManager.getInstance(App.instance!!.applicationContext)

    val tomorrowDateComps = Calendar.getInstance()
    tomorrowDateComps.add(Calendar.DAY_OF_YEAR, 0)
    val tomorrowDay = tomorrowDateComps.get(Calendar.DAY_OF_YEAR)

    NotificationUtils.instance.schedulePrayerAlarm(date.time, prayerObj.name, tomorrowDay.toString())

    prefs.setPrayerIsAlarmOn(prayerObj.name, true)
}

/**
 * Example: 10:00 to 12:45 is 9,900,000 ms, giving 2 hours with 2,700,000 ms left, which is 45
 * minutes, so the result is "2 hours, 45 minutes"; seconds are truncated.
 */
fun getDifference(startDate: Date, endDate: Date): String {
    //milliseconds
    var different = endDate.time - startDate.time

    val secondsInMilli: Long = 1000
    val minutesInMilli = secondsInMilli * 60
    val hoursInMilli = minutesInMilli * 60
    val daysInMilli = hoursInMilli * 24

    // Whole days are dropped, so 26h30m reads as 2 hours 30 minutes.
    different = different % daysInMilli

    val elapsedHours = different / hoursInMilli
    different = different % hoursInMilli

    val elapsedMinutes = different / minutesInMilli

    // Any language other than ENGLISH gets the Arabic text. Zero minutes selects the hour-only
    // form even when hours is also 0, so a 30-second gap reads "0 hour".
    if( PreferenceManager.getInstance(App.instance!!.applicationContext).language == Language.ENGLISH) {
        if ( elapsedMinutes.toInt() == 0  )
            return "$elapsedHours hour"
        else if ( elapsedHours.toInt() == 0 )
            return "$elapsedMinutes minutes"
        else
            return "$elapsedHours hours, $elapsedMinutes minutes"
    } else {
        if (elapsedMinutes.toInt() == 0)
            return "$elapsedHours ساعة "
        else if (elapsedHours.toInt() == 0)
            return "$elapsedMinutes الدقائق "
        else
            return "$elapsedHours ساعات, $elapsedMinutes الدقائق "
    }
}


/**
 * Positive when date is later than current.
 */
fun getDifferenceInMillis(date: Date, current: Date ): Long {
    return date.time - current.time
}

/**
 * Integer division truncates, so 119,999 ms gives 1.
 */
fun getDifferenceInMinitues(date: Date, current: Date ): Long {
    return (date.time - current.time) / 1000 / 60
}

// Splits the span between the two dates into amounts per time unit, largest unit first.
private fun computeDifference(date1: Date, date2: Date): Map<TimeUnit, Long> {
    // The reversed enum runs from DAYS down to NANOSECONDS, and each unit takes its whole amount
    // and subtracts it; 90,061,000 ms gives 1 day, 1 hour, 1 minute, 1 second and zeros below.
    var diffInMillies = date2.getTime() - date1.getTime()
    val units: List<TimeUnit> = ArrayList(EnumSet.allOf(TimeUnit::class.java))
    Collections.reverse(units)
    val result: MutableMap<TimeUnit, Long> = LinkedHashMap()
    for (unit in units) {
        val diff: Long = unit.convert(diffInMillies, TimeUnit.MILLISECONDS)
        val diffInMillisForUnit: Long = unit.toMillis(diff)
        diffInMillies = diffInMillies - diffInMillisForUnit
        result[unit] = diff
    }
    return result
}
