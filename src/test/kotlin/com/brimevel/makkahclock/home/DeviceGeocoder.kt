package com.brimevel.makkahclock.home

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.IOException

/**
 * The device's geocoder for tests that use it: Robolectric's own shadow answers only on the Geocoder it was
 * primed on, while the app makes a new Geocoder for each lookup. Answers `answer`, or throws when it is null.
 */
@Implements(Geocoder::class)
class DeviceGeocoder {

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        answer ?: throw IOException("geocoder service not available")

    companion object {
        var answer: List<Address>? = null
    }
}
