/*
 * A broadcast receiver whose onReceive ignores its context and intent and returns at once.
 */
package com.brimevel.makkahclock.model.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class MidnightScheduler : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
