package com.brimevel.makkahclock.model.prayer.adhan

import com.batoulapps.adhan.CalculationParameters
import com.brimevel.makkahclock.model.prayer.addMinutesToDate
import java.util.Date

typealias CalculationMethod = com.batoulapps.adhan.CalculationMethod
typealias Coordinates = com.batoulapps.adhan.Coordinates
typealias DateComponents = com.batoulapps.adhan.data.DateComponents

/**
 * The day's times computed by the adhan library, with qiyam (Imsak) 10 minutes before fajr.
 */
class PrayerTimes(coordinates: Coordinates, dateComponents: DateComponents, parameters: CalculationParameters) {
    private val times = com.batoulapps.adhan.PrayerTimes(coordinates, dateComponents, parameters)
    val fajr: Date = times.fajr
    val sunrise: Date = times.sunrise
    val dhuhr: Date = times.dhuhr
    val asr: Date = times.asr
    val maghrib: Date = times.maghrib
    val isha: Date = times.isha
    val qiyam: Date = addMinutesToDate(-10, fajr)

    /**
     * QIYAM from Imsak until fajr, NONE before Imsak, the library's answer from fajr on.
     */
    fun currentPrayer(): Prayer {
        val now = Date()
        return when {
            !now.before(fajr) -> Prayer.valueOf(times.currentPrayer(now).name)
            !now.before(qiyam) -> Prayer.QIYAM
            else -> Prayer.NONE
        }
    }

    fun timeForPrayer(prayer: Prayer): Date? = when (prayer) {
        Prayer.NONE -> null
        Prayer.QIYAM -> qiyam
        else -> times.timeForPrayer(com.batoulapps.adhan.Prayer.valueOf(prayer.name))
    }
}
