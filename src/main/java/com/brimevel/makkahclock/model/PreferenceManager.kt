/*
 * Wraps one private SharedPreferences file named "MakkahClock" in a single shared instance, which
 * callers get from the companion's getInstance(context). Each setter opens an editor, writes one
 * key and calls apply(), so the write finishes asynchronously. Each getter reads the same key back
 * and gives a default when the key is missing. Lap values and the counter are stored as strings,
 * prayer alarm flags as booleans, and enums by constant name, which the getters turn back into
 * constants with valueOf.
 */
package com.brimevel.makkahclock.model

import android.content.Context
import android.content.SharedPreferences

import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.helper.App
import com.brimevel.makkahclock.model.prayer.adhan.Prayer

class PreferenceManager private constructor(context: Context) {

    /**
     * The companion inherits getInstance, so the Context passed on the first call builds the
     * instance and Contexts passed later are ignored.
     */
    companion object : SingletonHolder<PreferenceManager, Context>(::PreferenceManager)


    var sharedPreferences: SharedPreferences =
        context.getSharedPreferences("MakkahClock", Context.MODE_PRIVATE)

    /**
     * Kept so the city and country getters can resolve their default string resources on each
     * read.
     */
    var cont: Context = context

    fun saveLap1(lap1: String?) {
        val editor = sharedPreferences.edit()
        editor.putString("lap1", lap1)
        editor.apply()
    }

    fun saveLap2(lap2: String?) {
        val editor = sharedPreferences.edit()
        editor.putString("lap2", lap2)
        editor.apply()
    }

    fun saveLap3(lap3: String?) {
        val editor = sharedPreferences.edit()
        editor.putString("lap3", lap3)
        editor.apply()
    }

    fun saveLapCounter(lapCounter: String) {
        val editor = sharedPreferences.edit()
        editor.putString("counter", lapCounter)
        editor.apply()
    }

    fun getLap1(): String? {
        return sharedPreferences.getString("lap1", "")
    }

    fun getLap2(): String? {
        return sharedPreferences.getString("lap2", "")
    }

    fun getLap3(): String? {
        return sharedPreferences.getString("lap3", "")
    }

    fun getLapCounter(): String? {
        // The counter defaults to "0", while the lap values default to an empty string.
        return sharedPreferences.getString("counter", "0")
    }


    /**
     * Reads the raw key with a default of false, unlike isPrayerAlarmOn, which reads an
     * "alarm"-prefixed key with a default of true.
     */
    fun isPrayerAlarmSet(key: String): Boolean {
        return sharedPreferences.getBoolean(key, false)
    }

    /**
     * Writes the raw key with no prefix, so it pairs with isPrayerAlarmSet and not with
     * isPrayerAlarmOn.
     */
    fun setPrayerIsAlarmOn(key: String, value: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    /**
     * Prefixes the key, so key "Fajr" is stored as "alarmFajr" and read back by isPrayerAlarmOn.
     */
    fun setIsPrayerAlarmOn(key: String, value: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean("alarm$key", value)
        editor.apply()
    }

    fun isPrayerAlarmOn(key: String): Boolean {
        return sharedPreferences.getBoolean("alarm$key", true)
    }


    var previousPrayer: Prayer
        get() {
        // Stored by enum name with a default of NONE; valueOf throws IllegalArgumentException if
        // the stored text matches no Prayer constant.
        return Prayer.valueOf(
            "${sharedPreferences.getString(
                "previousPrayer",
                Prayer.NONE.name
            )}"
        )
    }
        set(prayer) {
        val editor = sharedPreferences.edit()
        editor.putString("previousPrayer", prayer.name)
        editor.apply()
    }

    fun setPrayerAlarmOff(key: String, value: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    /**
     * Only ever writes false, so isOpenedFirstTime reads true until this has been called once.
     */
    fun setIsOpenedFirstTime() {
        val editor = sharedPreferences.edit()
        editor.putBoolean("isOpenedFirstTime", false)
        editor.apply()
    }


    val isOpenedFirstTime: Boolean
        get() {
        return sharedPreferences.getBoolean("isOpenedFirstTime", true)
    }

    var language: Language
        get() {
        // Same rule as previousPrayer: the stored name must match a Language constant, or
        // valueOf throws.
        return Language.valueOf("${sharedPreferences.getString("language", Language.ENGLISH.name)}")
    }
        set(language) {
        val editor = sharedPreferences.edit()
        editor.putString("language", language.name)
        editor.apply()
    }

    var latitude: String
        get() {
        // A debug build skips the stored value and returns the fixed default, so saved coordinates
        // take effect only outside debug; App.instance must be set or the !! throws.
        return if (!App.instance!!.isDebug) "${sharedPreferences.getString(
            "latitude",
            "31.5204"
        )}" else
                "31.5204"
    }
        set(latitude) {
        val editor = sharedPreferences.edit()
        editor.putString("latitude", latitude)
        editor.apply()
    }

    var longitude: String
        get() {
        return if (!App.instance!!.isDebug) "${sharedPreferences.getString(
            "longitude",
            "74.3587"
        )}" else
                "74.3587"
    }
        set(longitude) {
        val editor = sharedPreferences.edit()
        editor.putString("longitude", longitude)
        editor.apply()
    }

    var city: String?
        get() {
        // The string template turns a null result into the text "null", so this getter returns a
        // non-null value despite its nullable type.
        return "${sharedPreferences.getString("city", cont.getString(R.string.riyadh))}"
    }
        set(city) {
        val editor = sharedPreferences.edit()
        editor.putString("city", city)
        editor.apply()
    }

    var country: String?
        get() {
        return "${sharedPreferences.getString(
            "country",
            cont.getString(R.string.saudi_arabia)
        )}"
    }
        set(country) {
        val editor = sharedPreferences.edit()
        editor.putString("country", country)
        editor.apply()
    }
}
