/*
 * Builds and posts three kinds of notification from one WorkManager worker: a finished timer, a
 * named alarm and a prayer-time announcement. doWork reads flags from the input Data to pick a
 * path. Each show method first calls createChannel, which on Android O and later registers the
 * matching channel, then builds the notification with NotificationCompat and posts it. The prayer
 * path also reads and writes PreferenceManager state so each prayer is announced at most once, and
 * then calls WorkerManager.instance.runWorker(). Timer and alarm notifications carry a Dismiss
 * action and a delete intent that broadcast to AlarmCancelReceiver with the notification id.
 */
package com.brimevel.makkahclock.model.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.brimevel.makkahclock.model.capitalize
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.activity.MainActivity
import com.brimevel.makkahclock.helper.App
import com.brimevel.makkahclock.helper.WorkerManager
import com.brimevel.makkahclock.model.PreferenceManager
import com.brimevel.makkahclock.model.prayer.MakkahPrayer
import com.brimevel.makkahclock.model.prayer.adhan.Prayer
import com.brimevel.makkahclock.model.receiver.AlarmCancelReceiver

class PrayerNotificationWorker(
    context: Context,
    workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    /**
     * Each channel id must match between createChannel and NotificationCompat.Builder, because on
     * Android O and later a notification takes its sound and importance from the channel it names.
     */
    companion object {
        const val CHANNEL_NAME_PRAYER = "Prayer Notification"
        const val CHANNEL_ID_PRAYER = "com.makkahclock.makkahclock.CHANNEL_ID_PRAYER"
        const val CHANNEL_NAME_ALARM = "Alarm Notification"
        const val CHANNEL_ID_ALARM = "com.makkahclock.makkahclock.CHANNEL_ID_ALARM"
        const val CHANNEL_NAME_TIMER = "Timer Notification"
        const val CHANNEL_ID_TIMER = "com.makkahclock.makkahclock.CHANNEL_ID_Timer"
    }

    override fun doWork(): Result {

        // The context comes from the App singleton, not from the worker, and the !! throws if
        // App.instance is unset.
        val context = App.instance!!.applicationContext
        val isAlarm = inputData.getBoolean("isAlarm", false)
        val isTimer = inputData.getBoolean("isTimer", false)

        // isTimer is checked first, so input with both flags set is handled as a timer, and input
        // with neither flag is treated as a prayer.
        if (isTimer) {
            showTimerNotification(context)
        } else if (isAlarm) {
            val timestamp = inputData.getLong("timestamp", (Math.random()).toLong())
            // A missing alarmName throws here, so doWork never reaches Result.success() for that
            // run.
            val alarmName = inputData.getString("alarmName")!!
            showAlarmNotification(context, timestamp, alarmName)
        } else {
            val prayerName = inputData.getString("prayer")
            val timestamp = inputData.getLong("timestamp", (Math.random()).toLong())
            showNotification(context, prayerName!!, timestamp)
            // This is called only on the prayer path, and also when showNotification returned
            // early without posting anything.
            WorkerManager.instance.runWorker()
        }


        // Success is returned on every path that does not throw, even when nothing was posted.
        return Result.success()
    }


    private fun removeFromPreference(prayerName: String) {

        val context = App.instance!!.applicationContext
        PreferenceManager.getInstance(context).setPrayerIsAlarmOn(prayerName, false)

    }

    private fun showTimerNotification(context: Context) {

        val notificationManager = createChannel(context, isTimer = true)
        val intent = Intent(context, MainActivity::class.java)

        // NEW_TASK is needed because the activity is started from a non-activity context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        val notificationId = Math.random().toInt()

        // Request code 0 and the same MainActivity intent are used in all three show methods, so
        // they share one PendingIntent that FLAG_UPDATE_CURRENT refreshes each time.
        val pendingIntent = PendingIntent.getActivity(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        // The notification is ongoing, so it stays until cancelled, and the Dismiss action and the
        // delete intent send the same broadcast.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID_TIMER)
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.drawable.ic_alarm_black_24dp)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    R.mipmap.ic_launcher
                )
            )
            .setDefaults(Notification.DEFAULT_VIBRATE)
            .setPriority(NotificationCompat.PRIORITY_HIGH)

            .setAutoCancel(true)

            .setContentTitle("Timer")
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText("Timer finished running")
            )
            .setColor(ContextCompat.getColor(context, R.color.colorSecondary))
            .setContentText("Timer finished running")
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setDeleteIntent(createOnDismissedIntent(context, notificationId))
            .setVibrate(LongArray(0))
            .setOngoing(true)
            .addAction(
                R.drawable.ic_alarm_black_24dp,
                context.getString(R.string.dismiss),
                createOnDismissedIntent(context, notificationId)
            )
            .build()

        // Posting with an id that is already on screen replaces that notification.
        notificationManager.notify(notificationId, notification)
    }

    private fun showAlarmNotification(context: Context, timestamp: Long, alarmName: String) {
        val notificationManager = createChannel(context, isAlarm = true)
        val intent = Intent(context, MainActivity::class.java)
        // For example, alarmName "Fajr" gives "It is Fajr Alarm time".
        val notificationText = "It is ${alarmName} Alarm time"

        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        // toInt keeps only the low 32 bits, so a timestamp of 4294967297 gives id 1. Timestamps
        // that differ by a multiple of 2^32 share an id and replace each other.
        val notificationId = timestamp.toInt()

        val pendingIntent = PendingIntent.getActivity(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        // On Android O and later the alarm channel's sound is played, and this builder sound
        // applies only on older versions.
        val alarm =
            Uri.parse("android.resource://" + applicationContext.packageName + "/" + R.raw.alarm)

        val notification = NotificationCompat.Builder(context, CHANNEL_ID_ALARM)
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.drawable.ic_alarm_black_24dp)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    R.mipmap.ic_launcher
                )
            )
            .setDefaults(Notification.DEFAULT_VIBRATE)
            .setPriority(NotificationCompat.PRIORITY_HIGH)

            .setAutoCancel(true)

            .setContentTitle(alarmName)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(notificationText)
            )
            .setColor(ContextCompat.getColor(context, R.color.colorSecondary))
            .setContentText(notificationText)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setDeleteIntent(createOnDismissedIntent(context, notificationId))
            .setVibrate(LongArray(0))
            .setOngoing(true)
            .addAction(
                R.drawable.ic_alarm_black_24dp,
                context.getString(R.string.dismiss),
                createOnDismissedIntent(context, notificationId)
            )
            .setSound(alarm)
            .build()

        // AlarmCancelReceiver gets this same id through the dismiss intent's extra.
        notificationManager.notify(timestamp.toInt(), notification)

    }


    /**
     * The notification id is both the extra and the request code. Two calls with the same id
     * return matching PendingIntents, and different ids give separate ones.
     */
    private fun createOnDismissedIntent(context: Context, notificationId: Int): PendingIntent {
        val intent = Intent(context, AlarmCancelReceiver::class.java)
        intent.putExtra("notificationId", notificationId)
        return PendingIntent.getBroadcast(context.applicationContext, notificationId, intent, 0)
    }


    private fun showNotification(context: Context, prayerName: String, timeInMillis: Long) {

        // The comparison ignores case, so both "none" and "NONE" stop here without posting.
        if (prayerName.toLowerCase() == Prayer.NONE.name.toLowerCase()) {
            return
        }

        val preferenceManager = PreferenceManager.getInstance(context)
        // A prayer switched off in Settings or by its bell is not announced.
        if (!preferenceManager.isPrayerAlarmOn(prayerName)) return
        // previousPrayer holds the last prayer announced, so repeated runs for the same prayer
        // post nothing.
        val previousPrayer = preferenceManager.previousPrayer

        // Already notified for this prayer
        if (previousPrayer.name.toLowerCase() == prayerName.toLowerCase()) {
            return
        }

        val currentPrayer = MakkahPrayer.instance.currentPrayer()

        // A run whose prayer no longer matches what MakkahPrayer reports as current is dropped.
        if (currentPrayer.name.toLowerCase() != prayerName.toLowerCase()) {
            return
        }

        // The prayer is recorded before posting. Prayer.valueOf is case-sensitive, so prayerName
        // must match the enum constant exactly even though the checks above ignored case, or
        // IllegalArgumentException is thrown.
        preferenceManager.previousPrayer = Prayer.valueOf(prayerName)

        val notificationManager = createChannel(context)
        val intent = Intent(context, MainActivity::class.java)
        val capitalisedPrayerName = capitalize(prayerName)
        val notificationText = "It is ${capitalisedPrayerName} prayer time"

        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val pendingIntent = PendingIntent.getActivity(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        val sound =
            Uri.parse(
                "android.resource://" + App.instance?.applicationContext?.packageName + "/" + R.raw.azan
            )

        // There is no Dismiss action and the notification is not ongoing, so auto-cancel removes
        // it when it is tapped.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID_PRAYER)
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.drawable.ic_alarm_black_24dp)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    R.mipmap.ic_launcher
                )
            )
            .setDefaults(Notification.DEFAULT_VIBRATE)
            .setPriority(NotificationCompat.PRIORITY_HIGH)

            .setAutoCancel(true)

            .setContentTitle(capitalisedPrayerName)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(notificationText)
            )
            .setColor(ContextCompat.getColor(context, R.color.colorSecondary))
            .setContentText(notificationText)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setSound(sound)
            .build()

        // The id is the low 32 bits of timeInMillis, so a later post for the same time replaces
        // this one.
        notificationManager.notify(timeInMillis.toInt(), notification)
    }

    /**
     * On Android O and later this creates the channel chosen by the flags and returns the manager.
     * Below O, channels do not exist, so only the manager is returned. Re-registering an existing
     * channel id updates its name and description but not the sound or importance it was first
     * created with.
     */
    private fun createChannel(
        context: Context,
        isAlarm: Boolean = false,
        isTimer: Boolean = false
    ): NotificationManager {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // isAlarm is checked before isTimer, and when neither is set the prayer channel is
            // used. The visible channel name comes from a string resource.
            val notificationChannel: NotificationChannel =
                if (isAlarm)
                    NotificationChannel(
                        CHANNEL_ID_ALARM,
                        context.getString(R.string.notification_channel_alarm_description),
                        NotificationManager.IMPORTANCE_HIGH
                    )
                else if (isTimer)
                    NotificationChannel(
                        CHANNEL_ID_TIMER,
                        context.getString(R.string.notification_channel_timer_description),
                        NotificationManager.IMPORTANCE_HIGH
                    )
                else
                    NotificationChannel(
                        CHANNEL_ID_PRAYER,
                        context.getString(R.string.notification_channel_description),
                        NotificationManager.IMPORTANCE_HIGH
                    )


            with(notificationChannel) {
                enableVibration(true)
                setShowBadge(true)
                canShowBadge()
                enableLights(true)
                lightColor = context.getColor(R.color.colorSecondary)

                // The alarm channel plays the raw alarm sound with USAGE_ALARM attributes. The
                // timer channel's sound is set to null, so it is silent. The prayer channel leaves
                // the sound unset here.
                if (isAlarm) {
                    description = context.getString(R.string.notification_channel_alarm_description)
                    val sound = Uri.parse("android.resource://" + applicationContext.packageName + "/" + R.raw.alarm)
                    val attributes = AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build()
                    setSound(sound,attributes)
                }else if(isTimer){
                    description = context.getString(R.string.notification_channel_timer_description)
                    setSound(null,null)
                }else
                    description = context.getString(R.string.notification_channel_description)

                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }




            notificationManager.createNotificationChannel(notificationChannel)
            return notificationManager
        } else {
            return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }

    }
}
