/*
 * Schedules and cancels alarm notifications through WorkManager, running PrayerNotificationWorker
 * after a delay worked out from the alarm's date. runWorker(alarm) reads an AlarmModel. If isOn is
 * false it cancels that alarm's work; otherwise it enqueues unique work named and tagged with
 * stringID, one-time or periodic according to repeatMode. The other runWorker overload does the
 * same from a bare date and name, using the name as both unique name and tag. Every enqueue uses
 * REPLACE, so scheduling the same id or name again supersedes the earlier request, and
 * deleteWorker or cancelWorker remove it by tag. All methods need App.instance to be set, or the
 * !! throws.
 */
package com.brimevel.makkahclock.model.alarm

import android.util.Log

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager

import com.brimevel.makkahclock.activity.Repeats
import com.brimevel.makkahclock.helper.App
import com.brimevel.makkahclock.model.notification.PrayerNotificationWorker
import com.brimevel.makkahclock.model.prayer.getDifferenceInMillis

import java.util.Date
import java.util.concurrent.TimeUnit

class AlarmManager {
    companion object {
        val TAG = "AlarmManager"
        /**
         * Exposed to Java as a plain static field, and reassignable; the class holds no state of
         * its own, so any instance behaves the same.
         */
        @JvmField
        var shared = AlarmManager()
    }

    /**
     * Cancels every request carrying this tag, which pairs with runWorker(date, name, isWeekly)
     * because that method tags its work with the name.
     */
    fun deleteWorker(name: String) {
        WorkManager.getInstance(App.instance!!.applicationContext)
            .cancelAllWorkByTag(name)
    }

    /**
     * Cancels by stringID, the same tag and unique name that runWorker(alarm) gives the alarm's
     * work.
     */
    private fun cancelWorker(alarm: AlarmModel){
        WorkManager.getInstance(App.instance!!.applicationContext)
            .cancelAllWorkByTag(alarm.stringID)
    }

    fun runWorker(alarm: AlarmModel){
        val context = App.instance!!.applicationContext
        val alarmDate =  alarm.date.toDate()
        val alarmName = alarm.title
        val workerID = alarm.stringID
        val repeatsType = alarm.repeatMode

        // A switched-off alarm only has its pending work cancelled, and nothing new is enqueued.
        if(!alarm.isOn){
            this.cancelWorker(alarm)
            return
        }

        val now = Date()
        // Computed once at call time; this one value sets the initial delay and is also sent as
        // the timestamp input.
        val diffInMillis = getDifferenceInMillis(alarmDate,now)

        Log.d(TAG, "Difference in millis: $diffInMillis")

        // Input data is fixed when the request is built, so a periodic alarm hands the worker the
        // same timestamp on every run.
        val workData = Data.Builder()
            .putString("alarmName",alarmName)
            .putLong("timestamp", diffInMillis)
            .putBoolean("isAlarm",true)
            .build()

        // All three constraints are off, so idle state, charging and battery level never hold the
        // work back.
        val workerContrains = Constraints.Builder()
            .setRequiresDeviceIdle(false)
            .setRequiresCharging(false)
            .setRequiresBatteryNotLow(false)
            .build()

        // repeatMode is used as an index into Repeats.values(), so it must be a valid ordinal: for
        // example, 2 picks the third declared constant, while an out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        when(Repeats.values()[repeatsType]){
            Repeats.none -> {
                val alarmWorker = OneTimeWorkRequest.Builder(PrayerNotificationWorker::class.java)
                    .setInitialDelay(diffInMillis,TimeUnit.MILLISECONDS)
                    .setInputData(workData)
                    .setConstraints(workerContrains)
                    .addTag(workerID)
                    .build()

                // This check is logged before enqueueing, because REPLACE cancels any work already
                // queued under this unique name and puts the new request in its place.
                Log.d(TAG, "Worker $workerID is already scheduled -> ${isWorkScheduled(workerID)}")
                WorkManager.getInstance(context)
                    .enqueueUniqueWork(workerID,ExistingWorkPolicy.REPLACE, alarmWorker)
                Log.d(TAG, "Worker $workerID is now scheduled -> ${isWorkScheduled(workerID)}")
            }
            Repeats.daily -> {
                // Repeats every day, with the first run coming after the initial delay.
                val alarmWorker = PeriodicWorkRequest.Builder(PrayerNotificationWorker::class.java,1, TimeUnit.DAYS)
                    .setInitialDelay(diffInMillis,TimeUnit.MILLISECONDS)
                    .setInputData(workData)
                    .setConstraints(workerContrains)
                    .addTag(workerID)
                    .build()

                Log.d(TAG, "Worker $workerID is already scheduled -> ${isWorkScheduled(workerID)}")
                WorkManager.getInstance(context)
                    .enqueueUniquePeriodicWork(workerID,ExistingPeriodicWorkPolicy.REPLACE, alarmWorker)
                Log.d(TAG, "Worker $workerID is now scheduled -> ${isWorkScheduled(workerID)}")
            }

            Repeats.weekly -> {
                val alarmWorker = PeriodicWorkRequest.Builder(PrayerNotificationWorker::class.java,7, TimeUnit.DAYS)
                    .setInitialDelay(diffInMillis,TimeUnit.MILLISECONDS)
                    .setInputData(workData)
                    .setConstraints(workerContrains)
                    .addTag(workerID)
                    .build()

                Log.d(TAG, "Worker $workerID is already scheduled -> ${isWorkScheduled(workerID)}")
                WorkManager.getInstance(context)
                    .enqueueUniquePeriodicWork(workerID,ExistingPeriodicWorkPolicy.REPLACE, alarmWorker)
                Log.d(TAG, "Worker $workerID is now scheduled -> ${isWorkScheduled(workerID)}")
            }

            Repeats.monthly -> {
                // Monthly is a fixed 30-day period, not a calendar month: scheduled on the 1st of
                // a 31-day month, the next run lands on the 31st.
                val alarmWorker = PeriodicWorkRequest.Builder(PrayerNotificationWorker::class.java,30, TimeUnit.DAYS)
                    .setInitialDelay(diffInMillis,TimeUnit.MILLISECONDS)
                    .setInputData(workData)
                    .setConstraints(workerContrains)
                    .addTag(workerID)
                    .build()

                Log.d(TAG, "Worker $workerID is already scheduled -> ${isWorkScheduled(workerID)}")
                WorkManager.getInstance(context)
                    .enqueueUniquePeriodicWork(workerID,ExistingPeriodicWorkPolicy.REPLACE, alarmWorker)
                Log.d(TAG, "Worker $workerID is now scheduled -> ${isWorkScheduled(workerID)}")
            }

            Repeats.yearly -> {
                // Yearly is a fixed 365 days, so across a 366-day year the run lands one calendar
                // day earlier.
                val alarmWorker = PeriodicWorkRequest.Builder(PrayerNotificationWorker::class.java,365, TimeUnit.DAYS)
                    .setInitialDelay(diffInMillis,TimeUnit.MILLISECONDS)
                    .setInputData(workData)
                    .setConstraints(workerContrains)
                    .addTag(workerID)
                    .build()

                Log.d(TAG, "Worker $workerID is already scheduled -> ${isWorkScheduled(workerID)}")
                WorkManager.getInstance(context)
                    .enqueueUniquePeriodicWork(workerID,ExistingPeriodicWorkPolicy.REPLACE, alarmWorker)
                Log.d(TAG, "Worker $workerID is now scheduled -> ${isWorkScheduled(workerID)}")
            }
        }
    }

    /**
     * Schedules by name instead of by AlarmModel. Calling again with the same name replaces the
     * earlier request, and deleteWorker(name) cancels it.
     */
    fun runWorker(date: Date, name: String, isWeekly: Boolean){
        scheduleAlarmWorker(date, name, isWeekly)
    }

    private fun scheduleAlarmWorker(alarmDate: Date, alarmName: String, isWeekly: Boolean){
        val context = App.instance!!.applicationContext
        
        val now = Date()
        val diffInMillis = getDifferenceInMillis(alarmDate, now)

        Log.d(TAG, "Difference in millis: $diffInMillis")

        val workData = Data.Builder()
                        .putString("alarmName",alarmName)
                        .putLong("timestamp", diffInMillis)
                        .putBoolean("isAlarm",true)
                        .build()

        val workerContrains = Constraints.Builder()
                                .setRequiresDeviceIdle(false)
                                .setRequiresCharging(false)
                                .setRequiresBatteryNotLow(false)
                                .build()

        // Weekly repeats every 7 days; otherwise the alarm fires once.
        if(isWeekly) {
            val alarmWorker = PeriodicWorkRequest.Builder(PrayerNotificationWorker::class.java,7,TimeUnit.DAYS)
                .setInitialDelay(diffInMillis,TimeUnit.MILLISECONDS)
                .setInputData(workData)
                .setConstraints(workerContrains)
                .addTag(alarmName)
                .build()

            Log.d(TAG, "Worker $alarmName is already scheduled -> ${isWorkScheduled(alarmName)}")
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(alarmName,ExistingPeriodicWorkPolicy.REPLACE, alarmWorker)
            Log.d(TAG, "Worker $alarmName is now scheduled -> ${isWorkScheduled(alarmName)}")

        } else {
            val alarmWorker = OneTimeWorkRequest.Builder(PrayerNotificationWorker::class.java)
                .setInitialDelay(diffInMillis,TimeUnit.MILLISECONDS)
                .setInputData(workData)
                .setConstraints(workerContrains)
                .addTag(alarmName)
                .build()

            Log.d(TAG, "Worker $alarmName is already scheduled -> ${isWorkScheduled(alarmName)}")
            WorkManager.getInstance(context)
                .enqueueUniqueWork(alarmName,ExistingWorkPolicy.REPLACE, alarmWorker)
            Log.d(TAG, "Worker $alarmName is now scheduled -> ${isWorkScheduled(alarmName)}")
        }
    }

    /**
     * Blocks the calling thread on the future from getWorkInfosByTag until WorkManager answers.
     * Any exception, such as an interrupted wait, is printed and yields false.
     */
    private fun isWorkScheduled(tag: String): Boolean {
        var scheduled = false
        val instance = WorkManager.getInstance(App.instance!!.applicationContext)
        val statuses = instance.getWorkInfosByTag(tag)
        try {
            var running = false
            val workInfoList = statuses.get()

            // running is overwritten on each pass, so the result reflects only the last WorkInfo
            // in the list; an empty list leaves it false.
            for (workInfo in workInfoList){
                val state = workInfo.state
                running = state == WorkInfo.State.RUNNING || state == WorkInfo.State.ENQUEUED
                Log.d(TAG, "Worker $tag state -> $state")
            }

            scheduled = running

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return scheduled
    }
}
