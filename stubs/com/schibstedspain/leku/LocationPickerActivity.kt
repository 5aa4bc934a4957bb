// Stand-in for com.schibstedspain.leku.LocationPickerActivity and its Builder (the leku map picker is not
// served): a plain screen with latitude and longitude fields and a button; the button (and Back, when the
// builder asked for it) geocodes the point with android.location.Geocoder and returns RESULT_OK with the
// extras "latitude", "longitude", "location_address" and "address" (android.location.Address).
package com.schibstedspain.leku

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import java.util.Locale

const val LATITUDE = "latitude"
const val LONGITUDE = "longitude"
const val LOCATION_ADDRESS = "location_address"
const val ADDRESS = "address"
private const val RETURN_OK_ON_BACK = "return_ok_on_back"

class LocationPickerActivity : Activity() {

    private lateinit var latitudeField: EditText
    private lateinit var longitudeField: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
        latitudeField = EditText(this).apply {
            hint = LATITUDE
            this.inputType = inputType
            setText(intent.getDoubleExtra(LATITUDE, 0.0).toString())
        }
        longitudeField = EditText(this).apply {
            hint = LONGITUDE
            this.inputType = inputType
            setText(intent.getDoubleExtra(LONGITUDE, 0.0).toString())
        }
        val select = Button(this).apply {
            setText(android.R.string.ok)
            setOnClickListener { returnLocation() }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(latitudeField)
            addView(longitudeField)
            addView(select)
        })
    }

    override fun onBackPressed() {
        if (intent.getBooleanExtra(RETURN_OK_ON_BACK, false)) returnLocation() else super.onBackPressed()
    }

    private fun returnLocation() {
        val latitude = latitudeField.text.toString().toDoubleOrNull() ?: 0.0
        val longitude = longitudeField.text.toString().toDoubleOrNull() ?: 0.0
        val address: Address? = try {
            Geocoder(this, Locale.getDefault()).getFromLocation(latitude, longitude, 1)?.firstOrNull()
        } catch (e: Exception) {
            null
        }
        // Unlike the leku library, whose result also carries the zip code under "zipcode", this
        // stub returns only the coordinates and, when the geocoder finds an address, its first
        // line and the Address itself; a failed or empty lookup leaves both address extras out.
        val data = Intent()
            .putExtra(LATITUDE, latitude)
            .putExtra(LONGITUDE, longitude)
        if (address != null) {
            data.putExtra(LOCATION_ADDRESS, address.getAddressLine(0))
            data.putExtra(ADDRESS, address)
        }
        setResult(RESULT_OK, data)
        finish()
    }

    /** Builds the picker's intent; the map, search and display options of the library have no effect here. */
    class Builder {
        private var latitude = 0.0
        private var longitude = 0.0
        private var returnOkOnBack = false

        fun withLocation(latitude: Double, longitude: Double): Builder {
            this.latitude = latitude
            this.longitude = longitude
            return this
        }

        fun withGeolocApiKey(apiKey: String): Builder = this

        fun withDefaultLocaleSearchZone(): Builder = this

        fun shouldReturnOkOnBackPressed(): Builder {
            returnOkOnBack = true
            return this
        }

        fun withStreetHidden(): Builder = this

        fun withCityHidden(): Builder = this

        fun withZipCodeHidden(): Builder = this

        fun withSatelliteViewHidden(): Builder = this

        fun withGoogleTimeZoneEnabled(): Builder = this

        fun withVoiceSearchHidden(): Builder = this

        fun withUnnamedRoadHidden(): Builder = this

        fun build(context: Context): Intent = Intent(context, LocationPickerActivity::class.java)
            .putExtra(LATITUDE, latitude)
            .putExtra(LONGITUDE, longitude)
            .putExtra(RETURN_OK_ON_BACK, returnOkOnBack)
    }
}
