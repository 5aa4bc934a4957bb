/*
 * Schedules a one-shot notification worker for the next prayer through WorkManager. production
 * asks MakkahPrayer for the upcoming prayer and uses its name both as the unique work name and as
 * a tag. It passes the name and the prayer's epoch time as input data, and delays the request by
 * the gap between the prayer date and now. Because enqueueing uses REPLACE under the prayer's
 * name, calling runWorker again before that prayer replaces its pending request, while work queued
 * under a different prayer name stays. isWorkScheduled only feeds the log lines around the
 * enqueue.
 */
package com.brimevel.makkahclock.helper

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.common.util.concurrent.ListenableFuture
import com.brimevel.makkahclock.model.notification.PrayerNotificationWorker
import com.brimevel.makkahclock.model.prayer.MakkahPrayer
import com.brimevel.makkahclock.model.prayer.addMinutesToDate
import com.brimevel.makkahclock.model.prayer.adhan.Prayer
import com.brimevel.makkahclock.model.prayer.getDifferenceInMillis
import java.util.Date
import java.util.concurrent.TimeUnit

class WorkerManager {

    val TAG: String = WorkerManager::class.java.simpleName

    companion object {
        /**
         * A shared instance; it is a plain var, so it can be reassigned.
         */
        var instance: WorkerManager = WorkerManager()
    }

    fun runWorker() {
        // Production, actual usage of the workers
        production()
    }


    private fun production() {
        /*
	     * Next prayer that has not passed yet; its time is used to schedule
	     * the worker's request.
	     */
        val nextPrayerData = MakkahPrayer.instance.nextPrayer()
        // Throws if App.onCreate has not run yet, because instance is still null then.
        val context: Context = App.instance!!.applicationContext
        val prayer = nextPrayerData.prayer.name
        val prayerTimeInMillis = getDifferenceInMillis(nextPrayerData.date, Date())

        Log.d(TAG, "Time to $prayer: ${nextPrayerData.diff} ")

        // Logger
        Log.d(TAG, "Difference in millis: $prayerTimeInMillis")


        val inputData = Data.Builder().apply {
            putString("prayer", prayer)
            // Stores the prayer's absolute time in epoch millis rather than the delay, so the
            // worker can read when the prayer falls.
            putLong("timestamp", nextPrayerData.date.time)
        }.build()

        // No constraint is required, so the worker runs at the scheduled time
        val constraints = Constraints.Builder()
                .setRequiresDeviceIdle(false)
                .setRequiresCharging(false)
                .setRequiresBatteryNotLow(false)
                .build()


        val prayerWorker = OneTimeWorkRequestBuilder<PrayerNotificationWorker>()
                .setInitialDelay(prayerTimeInMillis, TimeUnit.MILLISECONDS)
                .setInputData(inputData)
                .setConstraints(constraints)
                .addTag(prayer)
                .build()

        // Debug
        Log.d(TAG, "Worker $prayer is already scheduled -> ${isWorkScheduled(prayer)}")

        // Enqueued under the prayer name; REPLACE cancels any existing unfinished work with that
        // name before adding this request.
        WorkManager
                .getInstance(context)
                // This will replace the existing pending request
                .enqueueUniqueWork(prayer, ExistingWorkPolicy.REPLACE, prayerWorker)

        // Debug
        Log.d(TAG, "Worker $prayer is now scheduled -> ${isWorkScheduled(prayer)}")

    }


    /*
	 *  Debug workaround to test the notifications.
	 */
    private fun debug2() {
        // Schedules a DHUHR worker whose delay is derived from a point one minute after now,
        // without regard to the actual prayer times.
        val context: Context = App.instance!!.applicationContext
        val prayer = Prayer.DHUHR.name
        val prayerTime = Date()
        val prayerTimeInMillis = getDifferenceInMillis(addMinutesToDate(1, prayerTime), prayerTime)

        // Logger
        Log.d(TAG, "Difference in millis: $prayerTimeInMillis")


        val inputData = Data.Builder().apply {
            putString("prayer", prayer)
            putLong("timestamp", prayerTimeInMillis)
        }.build()

        // No constraint is required, so the worker runs at the scheduled time
        val constraints = Constraints.Builder()
                .setRequiresDeviceIdle(false)
                .setRequiresCharging(false)
                .setRequiresBatteryNotLow(false)
                .build()


        val prayerWorker = OneTimeWorkRequestBuilder<PrayerNotificationWorker>()
                .setInitialDelay(prayerTimeInMillis, TimeUnit.MILLISECONDS)
                .setInputData(inputData)
                .setConstraints(constraints)
                .addTag(prayer)
                .build()

        // Debug
        Log.d(TAG, "Worker $prayer is already scheduled -> ${isWorkScheduled(prayer)}")

        WorkManager
                .getInstance(context)
                // This will replace the existing pending request
                .enqueueUniqueWork(prayer, ExistingWorkPolicy.REPLACE, prayerWorker)

        // Debug
        Log.d(TAG, "Worker $prayer is now scheduled -> ${isWorkScheduled(prayer)}")

    }


    // Debug
    private fun isWorkScheduled(tag: String): Boolean {
        val instance: WorkManager = WorkManager.getInstance(App.instance!!.applicationContext)
        val statuses: ListenableFuture<List<WorkInfo>> = instance.getWorkInfosByTag(tag)
        var running = false

        try {
            // get() blocks the calling thread until WorkManager answers, so each debug log line
            // above and below the enqueue waits on that lookup.
            val workInfoList: List<WorkInfo> = statuses.get()

            for (workInfo in workInfoList) {
                val state = workInfo.state
                // The result is true if any work with the tag is RUNNING or ENQUEUED. If an
                // exception is thrown, the result keeps whatever was found before it, or false if
                // nothing was.
                running = running || ((state == WorkInfo.State.RUNNING) || (state == WorkInfo.State.ENQUEUED))
                Log.d(TAG, "Worker $tag state -> $state")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return running
    }


}
