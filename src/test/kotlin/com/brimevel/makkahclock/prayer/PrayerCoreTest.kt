/*
 * Checks MakkahPrayer's daily times, its answers for the current and next prayer, and the
 * countdown text in two languages. The day's order and the fixed gaps around qiyam and isha use a
 * pinned date. The current and next checks instead sweep the stored longitude so the real clock
 * falls in every part of the day. Times computed twice are compared to the whole second.
 */
package com.brimevel.makkahclock.prayer

import com.brimevel.makkahclock.TestSupport
import com.brimevel.makkahclock.model.Language
import com.brimevel.makkahclock.model.PreferenceManager
import com.brimevel.makkahclock.model.prayer.MakkahPrayer
import com.brimevel.makkahclock.model.prayer.adhan.Prayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

// The library's times carry the milliseconds of the clock when they are computed.
private fun Date.seconds() = time / 1000

@RunWith(RobolectricTestRunner::class)
class PrayerCoreTest {
    private lateinit var preferences: PreferenceManager

    @Before
    fun setUp() {
        // calculatePrayers() and currentPrayer() without arguments read this stored place.
        preferences = PreferenceManager.getInstance(TestSupport.freshApp())
        preferences.latitude = "21.4225"
        preferences.longitude = "39.8262"
    }

    @Test
    fun ummAlQuraTimesForMakkahAreOrderedWithImsakAndIshaRules() {
        // Noon in the given zone on a pinned day keeps this check off the real clock. Month 0 is
        // January for GregorianCalendar.
        val date = GregorianCalendar(TimeZone.getTimeZone("Asia/Riyadh")).apply { set(2024, 0, 15, 12, 0) }.time
        val times = MakkahPrayer.instance.calculatePrayers("21.4225", "39.8262", date)
        val order = listOf(times.qiyam, times.fajr, times.sunrise, times.dhuhr, times.asr, times.maghrib, times.isha)
        assertEquals(order.sorted(), order)
        // Qiyam is exactly ten minutes before fajr, and isha exactly ninety minutes after maghrib,
        // to the millisecond.
        assertEquals(10 * 60_000L, times.fajr.time - times.qiyam.time)
        assertEquals(90 * 60_000L, times.isha.time - times.maghrib.time)
        assertEquals(times.qiyam, times.timeForPrayer(Prayer.QIYAM))
        assertEquals(times.asr, times.timeForPrayer(Prayer.ASR))
        // NONE has no time, which is why placeWhere in the notification tests skips a null.
        assertNull(times.timeForPrayer(Prayer.NONE))
        // The stored place is the one calculatePrayers(date) uses.
        assertEquals(times.fajr.seconds(), MakkahPrayer.instance.calculatePrayers(date).fajr.seconds())
        // Changing the stored place must change the result, so the place is read on each call.
        preferences.latitude = "51.5074"
        preferences.longitude = "-0.1278"
        assertNotEquals(times.fajr.seconds(), MakkahPrayer.instance.calculatePrayers(date).fajr.seconds())
    }

    @Test
    fun currentPrayerIsQiyamFromImsakToFajrAndNoneBefore() {
        val seen = mutableSetOf<Prayer>()
        // Moving the place east and west moves the day's times past the real clock.
        for (step in -720..720) {
            // Quarter-degree steps: each moves the times one minute of solar time, across -180 to
            // 180.
            preferences.longitude = (step / 4.0).toString()
            val now = Date()
            val times = MakkahPrayer.instance.calculatePrayers()
            // Expected is the latest time not after now, checked from isha back to qiyam; before
            // qiyam nothing has begun and the answer is NONE. For example, with now between asr
            // and maghrib, isha and maghrib are skipped and ASR is chosen.
            val expected = listOf(
                times.isha to Prayer.ISHA, times.maghrib to Prayer.MAGHRIB, times.asr to Prayer.ASR,
                times.dhuhr to Prayer.DHUHR, times.sunrise to Prayer.SUNRISE, times.fajr to Prayer.FAJR,
                times.qiyam to Prayer.QIYAM
            ).firstOrNull { !now.before(it.first) }?.second ?: Prayer.NONE
            val current = MakkahPrayer.instance.currentPrayer()
            assertEquals("longitude ${preferences.longitude}", expected, current)
            seen += current
        }
        // Ensures the sweep reached the edges: before qiyam, qiyam itself, fajr and isha.
        assertTrue(seen.containsAll(listOf(Prayer.NONE, Prayer.QIYAM, Prayer.FAJR, Prayer.ISHA)))
    }

    @Test
    fun nextPrayerNamesTheFirstTimeAheadWithItsTextInEachLanguage() {
        // step 15 samples every 3.75° of longitude, fifteen minutes of solar time apart.
        for (step in -720..720 step 15) {
            preferences.longitude = (step / 4.0).toString()
            val now = Date()
            val today = MakkahPrayer.instance.calculatePrayers(now)
            val next = MakkahPrayer.instance.nextPrayer()
            // The next prayer is the first of today's times strictly after now. If none remain, it
            // is tomorrow's qiyam.
            val ahead = listOf(
                today.qiyam to Prayer.QIYAM, today.fajr to Prayer.FAJR, today.sunrise to Prayer.SUNRISE,
                today.dhuhr to Prayer.DHUHR, today.asr to Prayer.ASR, today.maghrib to Prayer.MAGHRIB,
                today.isha to Prayer.ISHA
            ).firstOrNull { it.first.after(now) }
            if (ahead != null) {
                assertEquals(ahead.second, next.prayer)
                assertEquals(ahead.first.seconds(), next.date.seconds())
            } else {
                val tomorrow = MakkahPrayer.instance.calculatePrayers(Date(now.time + 86_400_000L))
                assertEquals(Prayer.QIYAM, next.prayer)
                assertEquals(tomorrow.qiyam.seconds(), next.date.seconds())
            }
            // nextPrayer reads the clock a moment later, so its count may be a minute lower.
            val minutes = (next.date.time - now.time) / 60_000 % (24 * 60)
            // Both counts become the expected wording: 120 gives "2 hour", 45 gives "45 minutes",
            // and 125 gives "2 hours, 5 minutes".
            val texts = listOf(minutes, minutes - 1).map { (it / 60) to (it % 60) }.map { (hours, rest) ->
                when {
                    rest == 0L -> "$hours hour"
                    hours == 0L -> "$rest minutes"
                    else -> "$hours hours, $rest minutes"
                }
            }
            assertTrue(next.diff, next.diff in texts)
        }
        preferences.language = Language.ARABIC
        val arabic = MakkahPrayer.instance.nextPrayer().diff
        // The Arabic text is only checked for either of two Arabic words.
        assertTrue(arabic, arabic.contains("الدقائق") || arabic.contains("ساعة"))
    }
}
