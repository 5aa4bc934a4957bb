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

/**
 * Computes prayer times with the Umm al-Qura method, from given coordinates or from those stored
 * in preferences.
 */
class MakkahPrayer {

    companion object {
        /**
         * Shared instance; it is a var, so callers can replace it.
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

    fun calculatePrayers(date: Date = Date())
            : PrayerTimes {
        // Requires App.instance to be set, because the !! throws otherwise.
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
     * Same calculation as today's, but for the date one day after now in the default time zone.
     */
    private fun tomorrowPrayer(): PrayerTimes {
        val tomorrowDateComps = Calendar.getInstance()
        // Adding to DAY_OF_YEAR rolls over the year end, so 31 December becomes 1 January of the
        // next year.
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

    fun timeForCurrentPrayer(): Pair<Prayer, Date?> {
        val prayer = currentPrayer()
        return Pair(prayer, todayPrayers().timeForPrayer(prayer))
    }

    /**
     * Walks the day in the order qiyam, fajr, sunrise, dhuhr, asr, maghrib, isha and returns the
     * first time after now. Tomorrow's times are computed on every call, even when unused.
     */
    fun nextPrayer() : PrayerDateDifference{
        val now = Date()
        val prayers = todayPrayers()
        val tomorrowsPrayer: PrayerTimes = tomorrowPrayer()
        var next : Prayer = Prayer.NONE
        var date: Date = Date()
        var diff: String  = ""

        // Before fajr, qiyam is chosen while it is still ahead of now.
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
            // Reached when now equals a prayer time exactly, because before and after are both
            // strict. The result is then NONE, the current time and an empty diff.
            diff =""
        }
        return PrayerDateDifference(next, date, diff)
    }


}
