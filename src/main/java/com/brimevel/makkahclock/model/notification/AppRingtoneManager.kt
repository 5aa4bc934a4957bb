package com.brimevel.makkahclock.model.notification

import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri

import com.brimevel.makkahclock.helper.App

class AppRingtoneManager {

    /**
     * The companion is initialised on first use of play or stop, so App.instance must already
     * be non-null then.
     */
    companion object {
        private val alarmTone: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        /**
         * A single shared Ringtone, so stop() halts whatever any caller started with play().
         */
        private val ringtoneAlarm: Ringtone =
            RingtoneManager.getRingtone(
                App.instance!!.applicationContext,
                alarmTone
            )

        fun play() {
            ringtoneAlarm.play()
        }

        fun stop() {
            ringtoneAlarm.stop()
        }


    }
}
