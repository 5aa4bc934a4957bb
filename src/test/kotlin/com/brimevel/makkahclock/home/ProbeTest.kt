package com.brimevel.makkahclock.home

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import com.brimevel.makkahclock.TestSupport
import com.brimevel.makkahclock.activity.MainActivity
import com.google.android.gms.location.LocationServices
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProbeTest {
    @Test
    fun probe1() {
        val app = TestSupport.freshApp()
        val pi = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        if (pi.applicationInfo!!.metaData == null) pi.applicationInfo!!.metaData = Bundle()
        pi.applicationInfo!!.metaData.putInt("com.google.android.gms.version", 12451000)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        println("PROBE locationEnabled=" + lm.isLocationEnabled)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val task = LocationServices.getFusedLocationProviderClient(controller.get()).lastLocation
        task.addOnCompleteListener { println("PROBE complete success=" + it.isSuccessful + " result=" + (if (it.isSuccessful) it.result else it.exception)) }
        for (i in 0 until 50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
        println("PROBE task complete=" + task.isComplete + " ex=" + task.exception)
        println("PROBE dialog=" + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
    }
    @Test
    fun probe2() {
        val app = TestSupport.freshApp()
        val pi = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        if (pi.applicationInfo!!.metaData == null) pi.applicationInfo!!.metaData = Bundle()
        pi.applicationInfo!!.metaData.putInt("com.google.android.gms.version", 12451000)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val task = LocationServices.getFusedLocationProviderClient(controller.get()).lastLocation
        task.addOnCompleteListener { println("PROBE2 complete success=" + it.isSuccessful + " result=" + (if (it.isSuccessful) it.result else it.exception)) }
        for (i in 0 until 50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
        println("PROBE2 task complete=" + task.isComplete + " ex=" + task.exception)
    }
}
