package com.brimevel.makkahclock.activity

/**
 * An alarm's repeat mode, stored as its ordinal in AlarmModel.repeatMode. The order matches the
 * spinner entries of activity_add_alarm.
 */
enum class Repeats {
    none, daily, weekly, monthly, yearly
}
