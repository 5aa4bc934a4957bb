/*
 * Enqueues a one-time PrayerNotificationWorker job whose input sets isTimer, so the worker posts
 * the finished-timer notification. The constraints set nothing to true, so idle, charging and
 * battery state do not hold the job back.
 */
package com.brimevel.makkahclock.model.notification

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.brimevel.makkahclock.helper.App

class TimerAlarmNotification {
    companion object {
        fun showTimerNotification() {
            val context = App.instance!!.applicationContext
            val data: Data.Builder = Data.Builder()
            data.putBoolean("isTimer", true)

            val constraints: Constraints =
                Constraints.Builder()
                    .setRequiresDeviceIdle(false)
                    .setRequiresCharging(false)
                    .setRequiresBatteryNotLow(false)
                    .build()

            val workRequest = OneTimeWorkRequest.Builder(PrayerNotificationWorker::class.java)
                .setInputData(data.build())
                .setConstraints(constraints)
                .addTag("timer")
                .build()


            // The unique name "timer" with REPLACE cancels any pending or running timer job before
            // this one is enqueued.
            WorkManager.getInstance(context).enqueueUniqueWork(
                "timer",
                ExistingWorkPolicy.REPLACE,
                workRequest
            )


        }
    }
}
