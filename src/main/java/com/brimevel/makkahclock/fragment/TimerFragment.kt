/*
 * Shows a countdown screen: a picker or the play button starts TimerBroadcastReceiver as a service
 * with the remaining millis, and broadcasts carrying "countdown" and "finished" extras redraw the
 * text, the ring and the buttons. While the count runs, a handler loop rewrites the tail of the
 * text with a hundredths counter. Three flags share the state: mTimerRunning drives the buttons
 * and is saved in shared preferences with the end time; isRunning decides which broadcasts are
 * drawn; and isPaused ends the hundredths loop and keeps the ring from being refilled on restart.
 * The start time lives in the companion object, so the picker, reset and restore all read and
 * write that one value.
 */
package com.brimevel.makkahclock.fragment

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.codetroopers.betterpickers.hmspicker.HmsPickerBuilder
import com.codetroopers.betterpickers.hmspicker.HmsPickerDialogFragment
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.model.receiver.AlarmReceiverTimer
import com.brimevel.makkahclock.model.receiver.TimerBroadcastReceiver

import java.util.Locale

class TimerFragment : Fragment(), HmsPickerDialogFragment.HmsPickerDialogHandlerV2 {

    /**
     * Set in onViewCreated and used only by setAlarm, so setAlarm must not run before the view
     * exists.
     */
    private lateinit var mAlarmManager: AlarmManager
    /**
     * Seconds from the last picker choice; null until the picker has been used once.
     */
    private var fractionsFromPicker : Int? = null
    private var totalSecondsFromPicker : Int? = null
    /**
     * Remaining countdown in millis, updated from broadcasts and restored in onStart.
     */
    private var mTimeLeftInMillis: Long = 0
    /**
     * Drives updateButtons and the play button's pause-or-start choice; it is saved and restored
     * across stop and start.
     */
    private var mTimerRunning: Boolean = false
    /**
     * Wall-clock time in millis at which the countdown ends, saved in onStop so onStart can work
     * out the time left.
     */
    private var mEndTime: Long = 0

    private var fractions: Int = 60
    private var totalSeconds: Int = fractions
    private var isTimerRunning = false
    /**
     * Hundredths counter for the handler loop; it counts down through 99 to 0 and then wraps back
     * to 99.
     */
    private var hundred = 100

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    val handler = Handler()

    /**
     * While false, updateGUI ignores countdown broadcasts, so late ones after a pause or reset do
     * not redraw the screen.
     */
    private var isRunning = false
    /**
     * While true, the hundredths loop stops reposting, and startTimer leaves the ring's max and
     * progress as they are.
     */
    private var isPaused = false
    private val TAG = "TimerBroadcastReceiver"


    companion object {
        /* The time until the timer is complete, in millis */
        private var START_TIME_IN_MILLIS = 60000.toLong()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_timer, container, false)
    }

    override fun onDialogHmsSet(reference: Int, isNegative: Boolean, hours: Int, minutes: Int, seconds: Int) {
        // Converts the picked time to seconds, e.g. 1 h 2 min 5 s gives 3600 + 120 + 5 = 3725.
        fractionsFromPicker = (hours * 60 * 60) + (minutes * 60) + seconds
        totalSecondsFromPicker = fractionsFromPicker
        fractionsFromPicker?.let { fractions = it }
        totalSecondsFromPicker?.let { totalSeconds = it }
        // The countdown and its ring run for the picked time.
        START_TIME_IN_MILLIS = totalSeconds * 1000L
        mTimeLeftInMillis = START_TIME_IN_MILLIS
        isPaused = false

        // resetTimerNew shows the new time, and startTimer then refills the ring, because isPaused
        // is false.
        resetTimerNew()
        startTimer()
    }

    override fun onResume() {
        super.onResume()
        // Only broadcasts with this action reach the receiver; it is registered on every resume
        // and unregistered on pause.
        context?.registerReceiver(broadcastReceiver, IntentFilter(TimerBroadcastReceiver.COUNTDOWN_BR))
        Log.i(TAG, "Registered broacast receiver")
    }

    override fun onPause() {
        super.onPause()
        context?.unregisterReceiver(broadcastReceiver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The hundredths loop draws into this view, so it ends with it.
        handler.removeCallbacksAndMessages(null)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before any call to setAlarm, which needs the lateinit alarm manager.
        mAlarmManager = view.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager


        requireView().findViewById<ImageButton>(R.id.playButton).setOnClickListener {
            // Pauses a running count; otherwise starts the service and the hundredths loop
            // together.
            if (mTimerRunning) {
                pauseTimer()
            } else {
                startTimer()
                runHandler()
            }
        }

        requireView().findViewById<ImageButton>(R.id.resetButton).setOnClickListener {
            resetTimer()
        }

        //Clicked on edit icon to open HMS Picker
        requireView().findViewById<ImageButton>(R.id.editTime).setOnClickListener {
            if (!mTimerRunning) {
                // A stopped timer shows the play icon before the new duration is picked.
                requireView().findViewById<ImageButton>(R.id.playButton).setImageResource(android.R.drawable.ic_media_play)
            }

            // With this fragment as target, the picker reports the chosen time through
            // onDialogHmsSet.
            HmsPickerBuilder()
                .setFragmentManager(fragmentManager)
                .setStyleResId(R.style.BetterPickersDialogFragment)
                .setTargetFragment(this)
                .show();
        }
    }

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Skips drawing while the fragment is not visible.
            if(isVisible){
                updateGUI(intent)
            }
        }
    }

    private fun updateGUI(intent: Intent) {
        // Updates are drawn only while isRunning is true; a positive countdown takes precedence
        // over the finished flag.
        if (intent.extras != null && isRunning) {
            val millisUntilFinished = intent.getLongExtra("countdown", 0)
            val timerFinished = intent.getBooleanExtra("finished", false)
            if (millisUntilFinished > 0) {
                // E.g. 59,500 ms left gives 59 seconds, which becomes the ring progress against
                // the max set in setProgressBarValues.
                val seconds = (millisUntilFinished / 1000).toInt()
                Log.i(TAG, "Countdown seconds remaining: $seconds")

                mTimeLeftInMillis = millisUntilFinished
                updateCountDownText()
                requireView().findViewById<ProgressBar>(R.id.progressBarCircle).setProgress(seconds)
                Log.d("Timer time Left", (millisUntilFinished.toInt() / 1000).toString())
            } else if (timerFinished) {
                // Ends the hundredths loop so it cannot overwrite the final 00:00:00.00.
                handler.removeCallbacksAndMessages(null)
                handler.removeMessages(0)
                mTimerRunning = false
                mTimeLeftInMillis = 0
                requireView().findViewById<TextView>(R.id.text_view_countdown)?.text = "00:00:00.00"
                updateButtons()
                isPaused = true
                isRunning = false
                Toast.makeText(context, "Timer Finished Running!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun startTimer() {
        // Only a fresh start refills the ring; resuming from a pause keeps the current progress.
        if(!isPaused) {
            setProgressBarValues()
        }

        isPaused = false
        isRunning = true

        // Recorded so onStop can save it and onStart can work out the time left from the clock.
        mEndTime = System.currentTimeMillis() + mTimeLeftInMillis

        // Starts the countdown service with the remaining time
        val i = Intent(context, TimerBroadcastReceiver::class.java)
        i.putExtra("timer", mTimeLeftInMillis)
        context?.startService(i)
        Log.i(TAG, "Started service")

        mTimerRunning = true
        updateButtons()
    }

    private fun runHandler(){
        // Converting 0.001 to Long gives 0, so each run is posted again with no delay.
        val delaySecondDecimal:Double = 0.001

        handler.postDelayed(object : Runnable {
            override fun run() {
                if(hundred <= 0){
                    hundred = 100
                }
                hundred--
                requireView().findViewById<TextView>(R.id.text_view_countdown)?.let{
                    // Keeps the text before the first dot and appends the current counter, e.g.
                    // "00:00:59.00" with the counter at 42 becomes "00:00:59.42".
                    val parts = it!!.text.split(".")
                    val first = parts.first()
                    val joinedString = "$first.$hundred"
                    requireView().findViewById<TextView>(R.id.text_view_countdown).text = joinedString
                }


                Log.d(TAG, "Handler: $hundred")
                // The loop keeps reposting until a pause or a finish sets isPaused.
                if(!isPaused){
                    handler.postDelayed(this, delaySecondDecimal.toLong())
                } else{
                    handler.removeMessages(0)
                }
            }
        }, delaySecondDecimal.toLong())

    }

    private fun setAlarm(needToAlarm: Boolean, mEndTime: Long) {
        // The alarm carries the start time, not the end time that schedules it.
        val mAlarmIntent = Intent(context, AlarmReceiverTimer::class.java).apply {
            putExtra("alarmTime", START_TIME_IN_MILLIS)
        }
        // The fixed request code with FLAG_UPDATE_CURRENT makes every call refer to the same
        // PendingIntent, so cancel removes the alarm that setExact set.
        var mPendingIntent = PendingIntent.getBroadcast(context, 10101, mAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        if (needToAlarm) {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, mEndTime, mPendingIntent)
        } else {
            mAlarmManager.cancel(mPendingIntent)
        }
    }

    private fun pauseTimer() {
        // Stops the countdown service; setting isPaused then ends the hundredths loop on its next
        // run.
        resetBroadcastReceiver()
        isPaused = true
        isRunning = false
        mTimerRunning = false
        updateButtons()
    }

    private fun resetBroadcastReceiver() {
        //stop broadcast receiver
        val i = Intent(context, TimerBroadcastReceiver::class.java)
        context?.stopService(i)
    }

    private fun resetTimerNew() {
        stopTimerNew()
        fractions = totalSeconds
        // Shows the whole seconds without a hundredths part, e.g. 3725 gives "01:02:05".
        requireView().findViewById<TextView>(R.id.text_view_countdown)?.text = secondsToTimeString(totalSeconds)
        requireView().findViewById<ProgressBar>(R.id.progressBarCircle).setMax(100);
    }

    private fun startTimerNew() {
        requireView().findViewById<TextView>(R.id.text_view_countdown)?.text = secondsToTimeString(fractions)
        isTimerRunning = true

    }

    private fun stopTimerNew() {
        isTimerRunning = false
    }

    private fun runTimer() {
        // Starts the countdown when the flag is false; otherwise only clears the flag.
        if (!isTimerRunning) {
            startTimer()
        } else {
            stopTimerNew()
        }
    }

    private fun updateMillis(){
        val delaySecondDecimal:Double = 0.001

        // Runs the same hundredths loop as runHandler, on the same handler and counter.
        handler.postDelayed(object : Runnable {
            override fun run() {
                if(hundred <= 0){
                    hundred = 100
                }
                hundred--

                requireView().findViewById<TextView>(R.id.text_view_countdown)?.let{
                    val parts = it!!.text.split(".")
                    val first = parts.first()
                    val joinedString = "$first.$hundred"
                    requireView().findViewById<TextView>(R.id.text_view_countdown).text = joinedString
                }

                Log.d(TAG, "Handler: $hundred")
                if(!isPaused){
                    handler.postDelayed(this, delaySecondDecimal.toLong())
                } else{
                    handler.removeMessages(0)
                }
            }
        }, delaySecondDecimal.toLong())

    }


    private fun resetTimer() {
        isPaused = false
        isRunning = false
        resetBroadcastReceiver()
        // Progress 100 out of 100 shows a full ring after the reset.
        requireView().findViewById<ProgressBar>(R.id.progressBarCircle).setProgress(100);
        requireView().findViewById<ProgressBar>(R.id.progressBarCircle).setMax(100);
        // Restores the full start time, so updateButtons hides the reset button and shows play, as
        // long as the start time is at least one second.
        mTimeLeftInMillis = START_TIME_IN_MILLIS
        updateCountDownText()
        updateButtons()
    }

    private fun updateCountDownText() {
        // E.g. 3,725,000 ms gives 1 h, 62 % 60 = 2 min and 3725 % 60 = 5 s, so "01:02:05.00";
        // hours wrap at 24.
        val hours = ((mTimeLeftInMillis / 3600000) % 24).toInt()
        val seconds = (mTimeLeftInMillis / 1000).toInt() % 60
        val minutes = ((mTimeLeftInMillis / 60000) % 60).toInt()
        var formattedTime = String.format(Locale.getDefault(), "%02d:%02d:%02d.00", hours, minutes, seconds)
        requireView().findViewById<TextView>(R.id.text_view_countdown)?.let{
            it.text = formattedTime
        }
    }

    private fun updateButtons() {
        if (mTimerRunning) {
            requireView().findViewById<ImageButton>(R.id.resetButton)?.visibility = View.INVISIBLE
            requireView().findViewById<ImageButton>(R.id.playButton).setImageResource(android.R.drawable.ic_media_pause)
        } else {
            requireView().findViewById<ImageButton>(R.id.playButton).setImageResource(android.R.drawable.ic_media_play)
            // Play is hidden once less than one second is left, so a finished count cannot be
            // restarted without a reset.
            if (mTimeLeftInMillis < 1000) {
                requireView().findViewById<ImageButton>(R.id.playButton)?.visibility = View.INVISIBLE
            } else {
                requireView().findViewById<ImageButton>(R.id.playButton)?.visibility = View.VISIBLE
            }
            // Reset shows only after part of the time has passed, e.g. 59,000 ms left of a 60,000
            // ms start.
            if (mTimeLeftInMillis < START_TIME_IN_MILLIS) {
                requireView().findViewById<ImageButton>(R.id.resetButton)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<ImageButton>(R.id.resetButton)?.visibility = View.INVISIBLE
            }

        }
    }

    override fun onStop() {
        super.onStop()

        // Saves the countdown state when the fragment stops, so onStart can rebuild it even if the
        // fragment is recreated.
        val prefs = requireActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putLong("millisLeft", mTimeLeftInMillis)
        editor.putBoolean("timerRunning", mTimerRunning)

        editor.putLong("endTime", mEndTime)

        editor.apply()
    }

    override fun onStart() {
        super.onStart()

        val prefs = requireActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE)
        mTimeLeftInMillis = prefs.getLong("millisLeft", START_TIME_IN_MILLIS)
        mTimerRunning = prefs.getBoolean("timerRunning", false)

        updateCountDownText()
        updateButtons()

        if (mTimerRunning) {
            mEndTime = prefs.getLong("endTime", 0)
            // A running countdown is rebuilt from the saved end time, so time spent away is
            // counted.
            mTimeLeftInMillis = mEndTime - System.currentTimeMillis()

            // An end time already in the past clamps the count to zero and stops it, without
            // restarting the service.
            if (mTimeLeftInMillis < 0) {
                mTimeLeftInMillis = 0
                mTimerRunning = false
                updateCountDownText()
                updateButtons()
            } else {
                startTimer()
            }
        } else if (!isPaused || mTimeLeftInMillis <= 0) {
            // A paused countdown keeps the time restored above; otherwise, or once it has
            // finished, the start time, which lives in the companion object and is shared by
            // every instance, is reset to 60 s before resetTimer reads it.
            START_TIME_IN_MILLIS = 60000.toLong()
            resetTimer()
        }
    }

    private fun setProgressBarValues() {
        // The ring's max is the start time in seconds, e.g. 90,000 ms gives 90, matching the
        // seconds that updateGUI writes as progress.
        requireView().findViewById<ProgressBar>(R.id.progressBarCircle).setMax((START_TIME_IN_MILLIS.toInt() / 1000));
        requireView().findViewById<ProgressBar>(R.id.progressBarCircle).progress = ((START_TIME_IN_MILLIS.toInt() / 1000));

    }

}

fun secondsToTimeString(seconds: Int): String {
    // E.g. 3725 s gives 1 h, 125 / 60 = 2 min and 5 s, so "01:02:05"; hours are not capped, so
    // 360,000 s gives "100:00:00".
    val hours = seconds / 3600
    val minutes = (seconds % 3600) / 60
    val remainingSeconds = (seconds % 3600) % 60

    // Values below 10 get one leading zero, so each field has at least two digits.
    val hoursString = if (hours < 10) "0$hours" else "$hours"
    val minutesString = if (minutes < 10) "0$minutes" else "$minutes"
    val secondsString = if (remainingSeconds < 10) "0$remainingSeconds" else "$remainingSeconds"

    return "$hoursString:$minutesString:$secondsString"
}
