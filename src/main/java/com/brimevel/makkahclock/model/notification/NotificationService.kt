/*
 * Posts the prayer-time notification for an intent carrying a "timestamp" and a "prayer" extra,
 * the same keys that schedulePrayerAlarm attaches. As an IntentService it handles each intent on a
 * worker thread. onHandleIntent first makes sure the high-importance channel exists, then builds a
 * notification whose tap opens MainActivity with title, message and a notification flag as extras.
 * The notification briefly promotes the service to the foreground, is posted under a fixed id, and
 * is then detached so it outlives the service.
 */
package com.brimevel.makkahclock.model.notification

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build

import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.activity.MainActivity
import com.brimevel.makkahclock.model.capitalize


class NotificationService : IntentService("NotificationService") {

    companion object {
        const val CHANNEL_NAME = "Prayer Notification"
        const val CHANNEL_ID = "com.makkahclock.makkahclock.CHANNEL_ID"
    }

    /**
     * Every notification uses this one id, so posting a new one replaces the previous notification
     * still on screen.
     */
    private val mNotificationId: Int = 1000
    private lateinit var mNotification: Notification

    /**
     * Channels exist only from Android O, so older versions skip this step. Creating a channel
     * whose id already exists does not add a second one, which lets this run on every intent.
     */
    private fun createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mNotificationManager =
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val notificationChannel = NotificationChannel(
                CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH
            )
            notificationChannel.enableVibration(true)
            notificationChannel.setShowBadge(true)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = getColor(R.color.colorSecondary)
            notificationChannel.description = getString(R.string.notification_channel_description)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            mNotificationManager.createNotificationChannel(notificationChannel)
        }
    }

    override fun onHandleIntent(intent: Intent?) {

        createChannel()
        // These defaults stay in force when the intent or its extras are missing; a missing
        // "timestamp" reads as 0 and a missing "prayer" as "Prayer".
        var notificationTimeStamp: Long = 0
        var notificationPrayerName = "Prayer"

        if (intent != null && intent.extras != null) {

            val bundle = intent.extras!!
            notificationTimeStamp = bundle.getLong("timestamp")

            notificationPrayerName = bundle.getString("prayer", "Prayer")
        }

        // Only a positive timestamp produces a notification; otherwise the intent is consumed
        // silently.
        if (notificationTimeStamp > 0) {
            val context = applicationContext
            val notificationIntent = Intent(this, MainActivity::class.java)
            // The title is capitalize applied to the prayer name, and the body wraps it, so a
            // title T gives "It is T time".
            val notificationTitle = capitalize(notificationPrayerName)
            val notificationText = "It is $notificationTitle time"

            notificationIntent.putExtra("title", notificationTitle)
            notificationIntent.putExtra("message", notificationText)
            notificationIntent.putExtra("notification", true)
            notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
            // PendingIntent, whose extras are replaced by the latest title and message.
            val resultIntent =
                PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)

            // From Android O the builder must name the channel, while the older constructor takes
            // none; the two branches also use different large-icon resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotification = Notification.Builder(this, CHANNEL_ID)
                    .setContentIntent(resultIntent)
                    .setSmallIcon(R.drawable.ic_alarm_black_24dp)
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                    .setAutoCancel(true).setContentTitle(notificationTitle)
                    .setStyle(Notification.BigTextStyle().bigText(notificationText))
                    .setContentText(notificationText)
                    .build()
            } else {
                mNotification = Notification.Builder(this)
                    .setContentIntent(resultIntent)
                    .setSmallIcon(R.drawable.ic_alarm_black_24dp)
                    .setLargeIcon(
                        BitmapFactory.decodeResource(
                            resources,
                            R.drawable.ic_launcher_foreground
                        )
                    )
                    .setAutoCancel(true).setContentTitle(notificationTitle)
                    .setStyle(Notification.BigTextStyle().bigText(notificationText))
                    .setContentText(notificationText)
                    .build()
            }


            // startForeground runs first, then notify posts the same id, so both refer to one
            // notification. Detaching it keeps it shown when the service stops after this intent.
            startForeground(mNotificationId, mNotification)
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(mNotificationId, mNotification)
            stopForeground(Service.STOP_FOREGROUND_DETACH)

        }
    }
}
