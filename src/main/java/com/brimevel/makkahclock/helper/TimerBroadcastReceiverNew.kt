package com.brimevel.makkahclock.helper

import android.app.Service
import android.content.Intent
import android.os.IBinder
import java.util.Timer
import java.util.TimerTask

/**
 * Started, unbound service that sends one COUNTDOWN_BR broadcast with a "tick" extra a second
 * after a start command, unless a later start command comes first.
 */
class TimerBroadcastReceiverNew : Service() {

    private val TAG = "BroadcastService"
    private var timer: Timer? = null
    val COUNTDOWN_BR = "com.example.makkahclock.countdown_br"
    val COUNTDOWN_BR_BackToService = "com.example.makkahclock.countdown_br_service"
    var broadcastIntent: Intent = Intent(COUNTDOWN_BR)


    override fun onCreate() {
        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending tick so no broadcast is sent after the service ends.
        timer?.cancel()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        println(timer)
        runTimer()
        return super.onStartCommand(intent, flags, startId)
    }

    private fun runTimer() {
        // A tick still pending from an earlier start command is replaced, and its thread ends.
        timer?.cancel()
        timer = Timer()
        // Runs once after 1000 ms rather than repeating; every start command schedules a single
        // tick.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                broadcastIntent.putExtra("tick", "tick")
                sendBroadcast(broadcastIntent)
            }
        }, 1000)
    }

}
