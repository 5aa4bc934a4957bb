/*
 * When its broadcast arrives, this receiver posts a high-priority notification that opens
 * MainActivity when tapped. onReceive first calls createChannel, which returns the system
 * NotificationManager and, on Android O and newer, registers the channel. It then passes that
 * manager to showNotification, which builds and posts the notification. The channel id in
 * createChannel must match the one given to the builder. Every receiver instance writes the built
 * notification into one shared companion field.
 */
package com.brimevel.makkahclock.model.receiver

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.brimevel.makkahclock.model.capitalize
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.activity.MainActivity

import java.util.Calendar

class AlarmReceiverTimer: BroadcastReceiver() {

    private val ALARM_ID="alarm_id"

    override fun onReceive(context: Context, intent: Intent) {

       // createChannel runs first because it is an argument, so the channel exists before notify
       // is called.
       showNotification(context, intent, createChannel(context))

    }

    private fun showNotification(context: Context, intent: Intent, mNotificationManager: NotificationManager) {
        val notificationIntent = Intent(context, MainActivity::class.java)

        val title=capitalize("Timer time is up")
        // The content line embeds the capitalized title, so it reads "It is " + title + " time".
        val contentText = "It is "+title+" time"

        // A receiver's context has no activity task of its own, so the launch needs a new task.
        notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification from this receiver
        // share one PendingIntent, updated in place.
        val pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)

    val builder =
            NotificationCompat.Builder(context, "com.makkahclock.makkahclock.CHANNEL_ID")
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_alarm_black_24dp)
                    .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setStyle(
                            NotificationCompat.BigTextStyle().bigText(
                                    contentText
                            )
                    )
                    .setColor(ContextCompat.getColor(context,
                            R.color.colorSecondary
                    ))
                    .setContentText(contentText)


        // Stored in the companion field, so the last notification built by any instance overwrites
        // earlier ones.
        mNotification = builder.build()

        // Current time in millis, truncated to Int, serves as a unique notification id
        val c = Calendar.getInstance()
        // toInt keeps only the low 32 bits, so the id can be negative and repeats about every 49.7
        // days (2^32 ms); two posts in the same millisecond replace each other.
        val notificationId = c.timeInMillis.toInt()
        mNotificationManager.notify(
             notificationId, mNotification
        )

    }


    private fun createChannel(context: Context): NotificationManager {

        val mNotificationManager: NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()
            // Create a notification manager object.
            mNotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Notification channels are only available in OREO and higher.
            // So, add a check on SDK version.

                val notificationChannel =
                    NotificationChannel(
                        "com.makkahclock.makkahclock.CHANNEL_ID",
                        "Prayer Notification", NotificationManager.IMPORTANCE_HIGH
                    )

            notificationChannel.enableVibration(true)
            notificationChannel.setShowBadge(true)
            notificationChannel.canShowBadge()
            notificationChannel.enableLights(true)

            // Set the notification light color
            notificationChannel.lightColor = context.getColor(
                R.color.colorSecondary
            )

            notificationChannel.description = context.getString(R.string.notification_channel_description)

            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

            // Re-creating a channel with an existing id only updates its name and description, so
            // the other settings above apply only on first creation.
            mNotificationManager.createNotificationChannel(notificationChannel)
        } else {
            // Below Android O there are no channels, so only the manager is fetched.
            mNotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
       return mNotificationManager
    }
    companion object{

        const val CHANNEL_ID = "com.makkahclock.makkahclock.CHANNEL_ID_timer"
        const val CHANNEL_NAME = "Timer Notification"
        /**
         * lateinit, so reading it before the first onReceive throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var mNotification: Notification
    }
}
