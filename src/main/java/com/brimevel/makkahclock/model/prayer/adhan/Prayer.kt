package com.brimevel.makkahclock.model.prayer.adhan

/**
 * The library's prayers plus QIYAM, the time the screens label Imsak. Names are stored in
 * preferences and read back with valueOf.
 */
enum class Prayer {
    NONE,
    QIYAM,
    FAJR,
    SUNRISE,
    DHUHR,
    ASR,
    MAGHRIB,
    ISHA
}
