/*
 * Runs one countdown of whole seconds with two java.util.Timer schedules. One ticks each second to
 * lower fractions and report the time text and remaining share. The other ticks every 10 ms to
 * cycle a hundredths counter. The single instance in shared keeps this state for whichever
 * delegate is set, and each start, stop, reset and tick is reported to it, possibly from a timer
 * thread.
 */
package com.brimevel.makkahclock.fragment

class TimerManager {

    var isTimerRunning = false

    var timer: java.util.Timer? = null
    var millisTimer: java.util.Timer? = null

    var fractions = 60
    var totalSeconds = 60
    var hundred = 100

    var delegate: TimerManagerDelegate? = null

    fun runTimer() {
        if (!isTimerRunning) {
            startTimer()
        }
        else {
            stopTimer()
        }
    }

    fun startTimer() {
        // A countdown that has ended starts again from the set duration, as after reset.
        if (fractions <= 0) resetTimer()
        val seconds = secondsToTimeString(fractions)
        delegate?.startTimer(seconds)

        // A cancelled java.util.Timer cannot schedule again, so each start builds new timers.
        millisTimer = java.util.Timer()
        millisTimer?.scheduleAtFixedRate(object : java.util.TimerTask() {
            override fun run() {
                updateMillis()
            }
        }, 10, 10)

        timer = java.util.Timer()
        timer?.scheduleAtFixedRate(object : java.util.TimerTask() {
            override fun run() {
                runTimedCode()
            }
        }, 1000, 1000)

        isTimerRunning = true
    }

    private fun runTimedCode() {
        fractions -= 1
        // The timer stops at zero, and this last tick is still reported, so the display shows it.
        if (fractions == 0 || fractions < 0) {
            stopTimer()
        }
        val seconds = secondsToTimeString(fractions)
        // Integer division comes before the float conversion: 45 left of 60 gives 4500 / 60 = 75f,
        // and 1 of 3 gives 33f.
        val percentage = if (totalSeconds != 0) (100 * fractions / totalSeconds).toFloat() else 0f
        delegate?.runTimedCode(seconds, percentage)
    }

    fun resetTimer() {
        stopTimer()
        fractions = totalSeconds
        val seconds = secondsToTimeString(fractions)
        delegate?.resetTimer(seconds, 100)
    }

    private fun stopTimer() {
        timer?.cancel()
        millisTimer?.cancel()
        isTimerRunning = false
        delegate?.stopTimer()
    }

    private fun updateMillis() {
        // Reports 99 down to 0, then wraps; stop does not reset this counter, so a new run
        // continues from its last value.
        if (hundred <= 0) hundred = 100
        hundred -= 1
        delegate?.updateMillis(hundred)
    }

    companion object {
        val shared = TimerManager()
    }
}
