/*
 * Shows the Qibla bearing for the stored latitude and longitude and turns a pointer toward it.
 * onCreate computes the bearing with adhan's Qibla and prints it rounded in the chosen language.
 * It also picks a rotation-vector sensor, falling back to the older orientation sensor. onResume
 * registers this activity as the listener and onPause removes it. Each reading sets the pointer to
 * the bearing minus the device heading. A swipe toward the language's reading start, or any
 * options item, closes the screen.
 */
package com.brimevel.makkahclock.activity

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.akexorcist.localizationactivity.ui.LocalizationActivity
import com.batoulapps.adhan.Coordinates
import com.batoulapps.adhan.Qibla
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.model.Language
import com.brimevel.makkahclock.model.PreferenceManager
import com.brimevel.makkahclock.model.convertToArabic
import java.util.Locale

/**
 * Qibla screen: the bearing of the Kaaba from the stored place in degrees from true north, and a
 * pointer turned to it against the device heading when a heading sensor exists.
 */
@Suppress("DEPRECATION")
class QiblaActivity : LocalizationActivity(), SensorEventListener {

    private lateinit var imageViewPointer: ImageView
    private lateinit var sensorManager: SensorManager
    /**
     * Stays null when the device has neither sensor. onResume then registers nothing, and the
     * pointer keeps its bearing from north.
     */
    private var headingSensor: Sensor? = null
    private var qiblaDirection = 0.0
    /**
     * Buffers reused on every reading: the 3x3 rotation matrix built from the rotation vector, and
     * azimuth, pitch and roll from getOrientation.
     */
    private val rotationMatrix = FloatArray(9)
    private val orientation = FloatArray(3)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qibla)
        findViewById<View>(R.id.main).setOnTouchListener(object : OnSwipeTouchListener(this@QiblaActivity) {

            override fun onSwipeRight() {
                if (PreferenceManager.getInstance(this@QiblaActivity).language == Language.ENGLISH) {
                    onBackPressed()
                }
            }

            override fun onSwipeLeft() {
                if (PreferenceManager.getInstance(this@QiblaActivity).language == Language.ARABIC) {
                    onBackPressed()
                }
            }
        })
        findViewById<Toolbar>(R.id.toolbar).setTitleTextAppearance(this, R.style.RobotoBoldTextAppearance)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.qibla)
        }

        val preferences = PreferenceManager.getInstance(this)
        qiblaDirection = Qibla(Coordinates(preferences.latitude.toDouble(), preferences.longitude.toDouble())).direction
        // Locale.ENGLISH keeps Western digits whatever the device locale. %.0f rounds, so a
        // bearing of 258.7 prints as 259°.
        val degrees = String.format(Locale.ENGLISH, "%.0f°", qiblaDirection)
        findViewById<TextView>(R.id.textViewDegree).text = convertToArabic(degrees, preferences.language)

        // Without a heading sensor the pointer stays on the bearing from north.
        imageViewPointer = findViewById(R.id.imageViewPointer)
        imageViewPointer.rotation = qiblaDirection.toFloat()
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        headingSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
            ?: sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION)
    }

    override fun onResume() {
        super.onResume()
        // Registering here pairs with unregistering in onPause, so readings arrive only while the
        // screen is in front. SENSOR_DELAY_UI is the rate meant for interface updates.
        headingSensor?.let { sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI) }
    }

    override fun onPause() {
        super.onPause()
        // Removes this listener from every sensor it was registered for.
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Heading of the device in degrees clockwise from north.
        val heading = if (event.sensor.type == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
            SensorManager.getOrientation(rotationMatrix, orientation)
            // getOrientation gives the azimuth in radians from minus pi to pi, so this heading can
            // be negative (west is -90). The orientation sensor's values[0] is already 0 to 360
            // degrees.
            Math.toDegrees(orientation[0].toDouble())
        } else {
            event.values[0].toDouble()
        }
        // Adding 360 before the modulo keeps the angle non-negative. A bearing of 259 with heading
        // -90 gives (259 + 90 + 360) % 360 = 349. With heading 300 it gives (259 - 300 + 360) %
        // 360 = 319.
        imageViewPointer.rotation = ((qiblaDirection - heading + 360) % 360).toFloat()
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every options item, not only the up arrow, reaches onBackPressed before the superclass
        // sees it.
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }
}
