package com.brimevel.makkahclock.model.alarm

import android.content.Context
import android.content.Intent

/**
 * An alarm of the AlarmMe list. date holds epoch milliseconds; occurence is 0 for one date and 1
 * for week days, whose checked days are the bits of days (bit 0 = Sunday).
 */
class Alarm(context: Context) {
    var title: String = ""
    var date: Long = System.currentTimeMillis()
    var occurence: Int = 0
    var days: Int = 0
    var enabled: Boolean = true

    fun toIntent(intent: Intent) {
        intent.putExtra("alarm_title", title)
        intent.putExtra("alarm_date", date)
        intent.putExtra("alarm_occurence", occurence)
        intent.putExtra("alarm_days", days)
        intent.putExtra("alarm_enabled", enabled)
    }

    /**
     * A missing intent or extra leaves the current value.
     */
    fun fromIntent(intent: Intent?) {
        if (intent == null) return
        title = intent.getStringExtra("alarm_title") ?: title
        date = intent.getLongExtra("alarm_date", date)
        occurence = intent.getIntExtra("alarm_occurence", occurence)
        days = intent.getIntExtra("alarm_days", days)
        enabled = intent.getBooleanExtra("alarm_enabled", enabled)
    }
}
