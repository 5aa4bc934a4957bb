@file:JvmName("MakkahPrayerKt")

package com.brimevel.makkahclock.model.prayer

import com.brimevel.makkahclock.helper.App
import com.brimevel.makkahclock.model.Language
import com.brimevel.makkahclock.model.PreferenceManager
import com.brimevel.makkahclock.model.notification.NotificationUtils
import com.brimevel.makkahclock.model.prayer.adhan.Prayer
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.EnumSet
import java.util.concurrent.TimeUnit

fun MakkahPrayer.printDate(date: Date) {
    println(date)
}

/**
 * Multiplying by 60000L makes the product a Long, so large minute counts do not overflow Int.
 * Negative minutes move the date back.
 */
fun addMinutesToDate(minutes: Int, beforeTime: Date): Date {
    val curTimeInMs = beforeTime.time
    val afterAddingMins = Date(curTimeInMs + (minutes * 60000L))
    return afterAddingMins
}

/**
 * Only resets the stored alarm flag for every Prayer value.
 */
fun MakkahPrayer.clearAllPrayerNotifications() {
    for(prayerObj: Prayer in Prayer.values()) {
        PreferenceManager.getInstance(App.instance!!.applicationContext).setPrayerIsAlarmOn(prayerObj.name, false)
    }
}

fun MakkahPrayer.removePrayerNotification(prayerObj: Prayer) {
    PreferenceManager.getInstance(App.instance!!.applicationContext).setPrayerIsAlarmOn(prayerObj.name, false)
}

fun MakkahPrayer.setNotificationForPrayer(prayerObj: Prayer, date: Date) {
    val prefs = PreferenceManager.getInstance(App.instance!!.applicationContext)

    // The flag stops the same prayer from being scheduled again until it is cleared.
    if(!prefs.isPrayerAlarmSet(prayerObj.name)) {
        val tomorrowDateComps = Calendar.getInstance()
        // Adding zero days keeps today, so the tag is today's day of year, from 1 to 366.
        tomorrowDateComps.add(Calendar.DAY_OF_YEAR, 0)
        val tomorrowDay = tomorrowDateComps.get(Calendar.DAY_OF_YEAR)

        NotificationUtils.instance.schedulePrayerAlarm(date.time, prayerObj.name, tomorrowDay.toString())

        prefs.setPrayerIsAlarmOn(prayerObj.name, true)
    }
}

/**
 * Schedules even when the flag is already set, and still sets it.
 */
fun MakkahPrayer.setNotificationForPrayerDebug(prayerObj: Prayer, date: Date) {
    val prefs = PreferenceManager.getInstance(App.instance!!.applicationContext)

    val tomorrowDateComps = Calendar.getInstance()
    tomorrowDateComps.add(Calendar.DAY_OF_YEAR, 0)
    val tomorrowDay = tomorrowDateComps.get(Calendar.DAY_OF_YEAR)

    NotificationUtils.instance.schedulePrayerAlarm(date.time, prayerObj.name, tomorrowDay.toString())

    prefs.setPrayerIsAlarmOn(prayerObj.name, true)
}

fun getDifference(startDate: Date, endDate: Date): String {
    //milliseconds
    var different = endDate.time - startDate.time

    val secondsInMilli: Long = 1000
    val minutesInMilli = secondsInMilli * 60
    val hoursInMilli = minutesInMilli * 60
    val daysInMilli = hoursInMilli * 24

    // Whole days are dropped, so 26h 5m gives "2 hours, 5 minutes". Spans that end before they
    // start give negative numbers, because % keeps the sign.
    different = different % daysInMilli

    val elapsedHours = different / hoursInMilli
    different = different % hoursInMilli

    val elapsedMinutes = different / minutesInMilli

    if( PreferenceManager.getInstance(App.instance!!.applicationContext).language == Language.ENGLISH) {
        // Zero minutes shows only hours and zero hours shows only minutes, so a zero span gives "0
        // hour".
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


fun getDifferenceInMillis(date: Date, current: Date ): Long {
    return date.time - current.time
}

/**
 * Integer division truncates, so 119 seconds gives 1.
 */
fun getDifferenceInMinitues(date: Date, current: Date ): Long {
    return (date.time - current.time) / 1000 / 60
}

// Splits the span between the two dates into amounts per time unit, largest unit first.
private fun computeDifference(date1: Date, date2: Date): Map<TimeUnit, Long> {
    var diffInMillies = date2.getTime() - date1.getTime()
    val units: List<TimeUnit> = ArrayList(EnumSet.allOf(TimeUnit::class.java))
    // TimeUnit declares NANOSECONDS up to DAYS; after reversing, DAYS comes first. For example,
    // 90061000 ms gives 1 day, 1 hour, 1 minute, 1 second and zeros below.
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
