/*
 * Holds the next prayer, its time and the formatted remaining-time text.
 */
package com.brimevel.makkahclock.model.prayer

import com.brimevel.makkahclock.model.prayer.adhan.Prayer
import java.util.Date

data class PrayerDateDifference(
    val prayer: Prayer, val date: Date, val diff: String
)
