/*
 * Turns an alarm broadcast into a prayer-time notification. onReceive passes the intent to
 * showNotification. That method first gets the notification manager from createChannel, then reads
 * the timestamp, prayer and notificationID extras. Only when the timestamp is positive does it
 * post a notification that opens MainActivity. It then maps the prayer string to a Prayer value
 * and calls removePrayerNotification on MakkahPrayer.instance with it. The built notification is
 * stored in a companion field that every receiver instance shares.
 */
package com.brimevel.makkahclock.model.alarm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.brimevel.makkahclock.model.capitalize
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.activity.MainActivity
import com.brimevel.makkahclock.helper.App
import com.brimevel.makkahclock.model.prayer.MakkahPrayer
import com.brimevel.makkahclock.model.prayer.removePrayerNotification
import com.brimevel.makkahclock.model.prayer.adhan.Prayer


class AlarmReceiver : BroadcastReceiver() {
    companion object {
        /**
         * Holds the most recently built notification. Because it is lateinit and only assigned
         * inside the positive-timestamp branch, reading it before any alarm has been shown throws.
         */
        private lateinit var mNotification: Notification

        /**
         * The builder and the channel use the same id, so on Android O and later the notification
         * takes the channel's importance and azan sound.
         */
        const val CHANNEL_ID = "com.makkahclock.makkahclock.CHANNEL_ID"
        const val CHANNEL_NAME = "Prayer Notification"
    }

    override fun onReceive(context: Context, intent: Intent) {
        showNotification(context, intent)
    }

    private fun showNotification(context: Context, intent: Intent) {
        val notificationManager = createChannel(context)

        // Get the extras from the intent
        val timestamp: Long = if (intent.extras != null) intent.extras!!.getLong("timestamp") else 0
        // If there are no extras, the values fall back to 0, "Prayer" and an empty id. getLong
        // also returns 0 when only the timestamp key is absent.
        val prayer: String = if (intent.extras != null) intent.extras!!.getString("prayer", "Prayer") else "Prayer"
        val notificationID: String = if (intent.extras != null) intent.extras!!.getString("notificationID", "") else ""

        // A zero or negative timestamp posts nothing and removes no prayer notification.
        if (timestamp > 0) {
            val notificationIntent = Intent(context, MainActivity::class.java)

            val prayerTime =  capitalize(prayer)
            val notificationMessage = "It is $prayerTime time"

            notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            // Request code 0 with FLAG_UPDATE_CURRENT means every notification reuses one
            // PendingIntent, which is updated in place.
            val pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            val defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            mNotification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_alarm_black_24dp)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                .setSound(defaultSound)
                .setAutoCancel(true)
                .setContentTitle(prayerTime)
                .setStyle(NotificationCompat.BigTextStyle()
                    .bigText(notificationMessage))
                .setColor(ContextCompat.getColor(context, R.color.colorSecondary))
                .setContentText(notificationMessage)
                .build()

            // The notification id is the timestamp truncated to Int, so posting the same timestamp
            // again replaces the earlier notification. A value such as 5_000_000_000 becomes
            // 705_032_704.
            notificationManager.notify(timestamp.toInt(), mNotification)

            // valueOf throws if the extra is not exactly a Prayer constant name. The notification
            // has already been posted by this point.
            val prayerInstance = Prayer.valueOf(prayer)

            MakkahPrayer.instance.removePrayerNotification(prayerInstance)

        }
    }

    /**
     * Returns the manager for posting. On O and later it first registers the high-importance
     * channel with the bundled azan sound; below O only the builder's settings apply.
     */
    private fun createChannel(context: Context): NotificationManager {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            // Builds an android.resource URI from the app's package name and the raw resource id.
            val soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                            "://${App.instance?.applicationContext?.packageName}/${R.raw.azan}")

            val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()

            val notificationChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance)

            // Configure the notification channel.
            notificationChannel.enableVibration(true)
            notificationChannel.setShowBadge(true)
            notificationChannel.canShowBadge()
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = context.getColor(R.color.colorSecondary)
            notificationChannel.setSound(soundUri, audioAttributes)
            notificationChannel.description = context.getString(R.string.notification_channel_description)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

            notificationManager.createNotificationChannel (notificationChannel)

            return notificationManager
        } else {
            return notificationManager
        }
    }
}
