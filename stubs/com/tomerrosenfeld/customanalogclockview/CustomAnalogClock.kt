// Stand-in for the CustomAnalogClock view of com.tomerrosenfeld.customanalogclockview (not served):
// a round dial whose hour, minute and second hands show the time last given to setTime.
package com.tomerrosenfeld.customanalogclockview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import java.util.Calendar
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class CustomAnalogClock @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var time: Calendar = Calendar.getInstance()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND }

    fun setTime(calendar: Calendar) {
        time = calendar.clone() as Calendar
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        val radius = min(cx, cy) * 0.9f
        if (radius <= 0f) return

        paint.color = Color.DKGRAY
        paint.strokeWidth = radius / 30f
        canvas.drawCircle(cx, cy, radius, paint)
        for (mark in 0 until 12) drawLine(canvas, cx, cy, mark * 30.0, radius * 0.85f, radius)

        val seconds = time.get(Calendar.SECOND)
        val minutes = time.get(Calendar.MINUTE) + seconds / 60.0
        val hours = time.get(Calendar.HOUR) + minutes / 60.0

        paint.strokeWidth = radius / 12f
        drawLine(canvas, cx, cy, hours * 30.0, 0f, radius * 0.5f)
        paint.strokeWidth = radius / 20f
        drawLine(canvas, cx, cy, minutes * 6.0, 0f, radius * 0.75f)
        paint.color = Color.RED
        paint.strokeWidth = radius / 45f
        drawLine(canvas, cx, cy, seconds * 6.0, 0f, radius * 0.85f)
    }

    /** A line along the angle (degrees clockwise from 12 o'clock) from radius `from` to radius `to`. */
    private fun drawLine(canvas: Canvas, cx: Float, cy: Float, degrees: Double, from: Float, to: Float) {
        val angle = Math.toRadians(degrees)
        val dx = sin(angle).toFloat()
        val dy = -cos(angle).toFloat()
        canvas.drawLine(cx + dx * from, cy + dy * from, cx + dx * to, cy + dy * to, paint)
    }
}
