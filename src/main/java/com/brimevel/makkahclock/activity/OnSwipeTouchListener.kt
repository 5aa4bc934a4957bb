/*
 * Turns a view's touches into left and right swipe callbacks. onTouch hands each event to a
 * GestureDetector, whose fling callback measures the gesture and calls the open onSwipeLeft or
 * onSwipeRight that subclasses override.
 */
package com.brimevel.makkahclock.activity

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Both limits are compared with a strict greater-than: distance in pixels of MotionEvent x,
 * velocity in pixels per second as GestureDetector reports it.
 */
private const val SWIPE_DISTANCE = 100
private const val SWIPE_VELOCITY = 100

/**
 * Calls onSwipeLeft or onSwipeRight when a mostly horizontal fling travels far and fast enough.
 */
open class OnSwipeTouchListener(context: Context) : View.OnTouchListener {

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true for the down event makes onTouch consume it, so the view keeps receiving
        // the gesture and the detector can report the fling.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val diffX = e2.x - (e1 ?: return false).x
            val diffY = e2.y - e1.y
            // Example: a fling from x 50 to x 200 that moves y by 30 at velocityX 800 passes all
            // three tests (150 > 30, 150 > 100, 800 > 100), and a positive diffX calls
            // onSwipeRight.
            if (abs(diffX) > abs(diffY) && abs(diffX) > SWIPE_DISTANCE && abs(velocityX) > SWIPE_VELOCITY) {
                if (diffX > 0) onSwipeRight() else onSwipeLeft()
                return true
            }
            return false
        }
    })

    override fun onTouch(view: View, event: MotionEvent): Boolean = gestureDetector.onTouchEvent(event)

    open fun onSwipeLeft() {}

    open fun onSwipeRight() {}
}
