package com.brimevel.makkahclock.model.receiver

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Dismiss action and delete intent of the alarm and timer notifications: cancels the notification
 * whose id arrives in the "notificationId" extra.
 */
class AlarmCancelReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Without the extra nothing is cancelled.
        if (!intent.hasExtra("notificationId")) {
            return
        }
        val notificationId = intent.getIntExtra("notificationId", 0)
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(notificationId)
    }
}
