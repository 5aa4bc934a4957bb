/*
 * Callbacks through which TimerManager reports countdown changes to its display.
 */
package com.brimevel.makkahclock.fragment

interface TimerManagerDelegate {

    fun startTimer (fractions: String)

    fun stopTimer()

    fun resetTimer (seconds: String, percentage: Int)

    fun runTimedCode (time: String, percentage: Float)

    fun updateMillis (hundred: Int)
}
