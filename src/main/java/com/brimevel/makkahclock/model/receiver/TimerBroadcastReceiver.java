package com.brimevel.makkahclock.model.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import com.brimevel.makkahclock.model.notification.TimerAlarmNotification;

/**
 * Started service that counts down and broadcasts the remaining time on COUNTDOWN_BR; onBind
 * returns null, so clients cannot bind to it.
 */
public class TimerBroadcastReceiver extends Service {
    private static final String TAG = "BroadcastService";
    public static final String COUNTDOWN_BR = "com.example.makkahclock.countdown_br";
    public static final String COUNTDOWN_BR_BackToService = "com.example.makkahclock.countdown_br_service";
    long timer = 60000;

    /**
     * One intent is reused for every tick; the final broadcast is a new intent that carries only
     * "finished".
     */
    Intent broadcastIntent = new Intent(COUNTDOWN_BR);
    CountDownTimer countDownTimer = null;


    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        countDownTimer.cancel();
        Log.i(TAG, "Timer cancelled");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Duration in milliseconds, taken from the "timer" extra, or 60000 (one minute) when the
        // extra is absent.
        timer = intent.getLongExtra("timer", 60000) ;
        System.out.println(timer);
        runTimer();
        // Not restarted after the process is killed: a restart would bring no intent, and the
        // countdown's start went with the process.
        return START_NOT_STICKY;
    }


    private void runTimer() {
        Log.i(TAG, "Starting timer...");
        // A countdown still running from an earlier start is replaced by this one.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks every 1000 ms, so a timer of 60000 gives about 60 countdown broadcasts before
        // onFinish.
        countDownTimer = new CountDownTimer(timer, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.i(TAG, "Countdown seconds remaining: " + millisUntilFinished / 1000);
                broadcastIntent.putExtra("countdown", millisUntilFinished);

                sendBroadcast(broadcastIntent);
            }

            public void onFinish() {
                sendBroadcast(new Intent(COUNTDOWN_BR).putExtra("finished", true));
                Log.i(TAG, "Timer finished");
                // call notification here
                TimerAlarmNotification.Companion.showTimerNotification();

            }
        }.start();
    }

}
