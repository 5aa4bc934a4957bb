/*
 * Checks QiblaActivity's bearing label and pointer rotation for two places, each with a different
 * heading sensor. openQibla stores place and language in a fresh app, registers one shadow sensor
 * of the given type and builds the activity, which shows the bearing at once. send delivers one
 * event to every listener on the sensor manager, and the pointer is read back. The expected
 * pointer angle is the bearing minus the device heading, taken modulo 360.
 */
package com.brimevel.makkahclock.qibla

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.widget.ImageView
import android.widget.TextView
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.TestSupport
import com.brimevel.makkahclock.activity.QiblaActivity
import com.brimevel.makkahclock.model.Language
import com.brimevel.makkahclock.model.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class QiblaTest {

    private fun openQibla(latitude: String, longitude: String, language: Language, sensorType: Int): Pair<QiblaActivity, Sensor> {
        val app = TestSupport.freshApp()
        PreferenceManager.getInstance(app).apply {
            this.latitude = latitude
            this.longitude = longitude
            this.language = language
        }
        // The sensor is added before the activity is built, so it exists when the activity
        // registers its listener.
        val sensor = ShadowSensor.newInstance(sensorType)
        shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager).addSensor(sensor)
        return Robolectric.buildActivity(QiblaActivity::class.java).setup().get() to sensor
    }

    private fun send(activity: QiblaActivity, sensor: Sensor, values: FloatArray) {
        val event = SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1L).build()
        shadowOf(activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager).sendSensorEventToListeners(event)
    }

    @Test
    fun riyadhShowsBearingAndPointerTurnsWithRotationVectorHeading() {
        val (activity, sensor) = openQibla("24.7136", "46.6753", Language.ENGLISH, Sensor.TYPE_ROTATION_VECTOR)
        val pointer = activity.findViewById<ImageView>(R.id.imageViewPointer)
        // The label rounds the bearing to whole degrees: 243.8 shows as 244°.
        assertEquals("244°", activity.findViewById<TextView>(R.id.textViewDegree).text.toString())
        assertEquals(243.8f, pointer.rotation, 0.1f)

        // device turned to face east (heading 90°): a rotation of -90° about the vertical axis
        val half = Math.toRadians(-45.0)
        // Values are the x, y, z and scalar parts of a unit quaternion. A -90° turn uses half that
        // angle: z = sin(-45°), w = cos(-45°).
        send(activity, sensor, floatArrayOf(0f, 0f, sin(half).toFloat(), cos(half).toFloat()))
        // bearing - heading = 243.8 - 90 = 153.8.
        assertEquals(153.8f, pointer.rotation, 0.1f)
    }

    @Test
    fun jakartaInArabicTurnsWithOrientationHeadingPastNorth() {
        val (activity, sensor) = openQibla("-6.2088", "106.8456", Language.ARABIC, Sensor.TYPE_ORIENTATION)
        // In Arabic the bearing of 295 is written in Arabic-Indic digits.
        assertEquals("٢٩٥°", activity.findViewById<TextView>(R.id.textViewDegree).text.toString())

        // For TYPE_ORIENTATION the first value is the azimuth, here 300°.
        send(activity, sensor, floatArrayOf(300f, 0f, 0f))
        // 295.15 - 300 = -4.85, wrapped to 355.15, so turning past north keeps the angle in
        // 0..360.
        assertEquals(355.15f, activity.findViewById<ImageView>(R.id.imageViewPointer).rotation, 0.1f)
    }
}
