package com.brimevel.makkahclock.model.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.brimevel.makkahclock.helper.App
import com.brimevel.makkahclock.model.alarm.AlarmReceiver
import com.brimevel.makkahclock.model.receiver.MidnightScheduler

import java.util.Calendar
import java.util.Date

/**
 * Schedules exact wake-up alarms through AlarmManager: one broadcast to AlarmReceiver per future
 * prayer time, and one to MidnightScheduler early the next day. Both methods read the application
 * from App.instance, so it must be set before either is called. The shared instance in the
 * companion is the usual entry point.
 */
class NotificationUtils {

    companion object {
        val instance = NotificationUtils()
    }

    fun schedulePrayerAlarm(timeInMilliSeconds: Long, name: String, day: String) {
        val c: Calendar = Calendar.getInstance()
        c.time = Date()
        val nowInMilliseconds = c.timeInMillis

        // Times at or before now, including zero or negative ones, are dropped without scheduling.
        if (timeInMilliSeconds > 0 && timeInMilliSeconds > nowInMilliseconds) {

            // For example, name "fajr" and day "12" give "fajr12".
            val notificationID = name + day

            val alarmManager =
                App.instance!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            val notificationIntent = Intent(App.instance!!.applicationContext, AlarmReceiver::class.java)
            notificationIntent.putExtra("prayer", name)
            notificationIntent.putExtra("timestamp", timeInMilliSeconds)
            notificationIntent.putExtra("notificationID", notificationID)

            // The request code is the alarm time cut to an Int, so scheduling the same instant
            // again yields the same PendingIntent. FLAG_UPDATE_CURRENT then refreshes its extras,
            // and setExact replaces the earlier alarm instead of adding one.
            alarmManager.setExact(
                AlarmManager.RTC_WAKEUP,
                timeInMilliSeconds,
                PendingIntent.getBroadcast(
                    App.instance,
                    timeInMilliSeconds.toInt(),
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            )
        }
    }

    fun schedulePeriodicWorkerAlarm() {
        // Targets tomorrow at 01:01:01 local time, keeping the current milliseconds. Called at
        // 22:30 it fires about two and a half hours later; called at 00:30 it still waits for the
        // following day, about 24.5 hours later.
        val cal = Calendar.getInstance()
        cal.add(Calendar.DATE, 1)
        cal.set(Calendar.HOUR_OF_DAY, 1)
        cal.set(Calendar.MINUTE, 1)
        cal.set(Calendar.SECOND, 1)
        val time: Date = cal.time
        System.out.print(time)

        val timeInMilliSeconds: Long = time.time

        val alarmManager =
            App.instance!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // This intent carries no extras, and its request code comes from the trigger time in the
        // same way as in schedulePrayerAlarm.
        val notificationIntent = Intent(App.instance!!.applicationContext, MidnightScheduler::class.java)

        alarmManager.setExact(
            AlarmManager.RTC_WAKEUP,
            timeInMilliSeconds,
            PendingIntent.getBroadcast(
                App.instance,
                timeInMilliSeconds.toInt(),
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        )
    }


}
