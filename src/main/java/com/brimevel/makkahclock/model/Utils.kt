/*
 * Holds shared constants and two text helpers: capitalize, which title-cases words, and
 * convertToArabic, which rewrites digits for languages other than English.
 */
package com.brimevel.makkahclock.model

import java.util.regex.Matcher
import java.util.regex.Pattern

object Utils {
    /**
     * Numeric ids for the prayer times, numbered 1 through 7.
     */
    const val Fajr =1
    const val Imsak =2
    const val Sunrise =3
    const val Dhuhr =4
    const val Asr =5
    const val Maghrib =6
    const val Isha=7

    const val webUrl = "https://web-one.example/app/"
    const val webUrlHome = "https://web-two.example/"
    const val webUrlHome_for_gallery = "https://web-three.example/"
    const val PUSH_NOTIFICATION = "pushNotification"
    const val REGISTRATION_COMPLETE = "registrationComplete"
    const val DOB_FORMAT="yyyy-MM-dd"
    const val TIME_STAMP_FORMAT="yyyy-MM-dd HH:mm:ss"
    const val ALARM_ID="alarm_id"
    const val regEx = "\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\b"
}



/**
 * Each run of ASCII letters becomes an uppercase first letter followed by lowercase letters, and
 * other characters stay as they are; for example "mAKKAH-clock" becomes "Makkah-Clock".
 */
fun capitalize(capString: String): String {
    val capBuffer = StringBuffer()
    val capMatcher: Matcher = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE)
        .matcher(capString)
    while (capMatcher.find()) {
        capMatcher.appendReplacement(
            capBuffer,
            capMatcher.group(1).toUpperCase() + capMatcher.group(2).toLowerCase()
        )
    }

    return capMatcher.appendTail(capBuffer).toString()
}


/**
 * For any language except ENGLISH, removes commas and maps each ASCII digit to its Arabic-Indic
 * digit; for example "12:30, PM" becomes "١٢:٣٠ PM".
 */
fun convertToArabic(text: String, language: Language): String {
    var timeInAr = text
    if (language!=Language.ENGLISH) {
        timeInAr = timeInAr.replace(Regex(","),"")
        timeInAr = timeInAr.replace(Regex("1"),"١")
        timeInAr = timeInAr.replace(Regex("2"),"٢")
        timeInAr = timeInAr.replace(Regex("3"),"٣")
        timeInAr = timeInAr.replace(Regex("4"),"٤")
        timeInAr = timeInAr.replace(Regex("5"),"٥")
        timeInAr = timeInAr.replace(Regex("6"),"٦")
        timeInAr = timeInAr.replace(Regex("7"),"٧")
        timeInAr = timeInAr.replace(Regex("8"),"٨")
        timeInAr = timeInAr.replace(Regex("9"),"٩")
        timeInAr = timeInAr.replace(Regex("0"),"٠")
    }
    return timeInAr
}
