/*
 * Robolectric tests that drive the CountDown screen and the TimerBroadcastReceiver service and
 * check what a user would meet: the countdown text, ring progress and play/pause icon, the ticks
 * and finish the service broadcasts, the timer notification, and which swipe closes the screen in
 * each reading direction. Each test starts from TestSupport.freshApp() and from
 * TimerManager.shared reset to a stopped one-minute timer, and ends with the same reset. Screen
 * helpers find views by id, and clicks and flings idle the main looper so posted UI work lands
 * before the asserts. Countdowns on the screen are awaited in real time with Thread.sleep and
 * TestSupport.waitFor. The service is driven by advancing the main looper's clock with idleFor.
 */
package com.brimevel.makkahclock.timer

import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.TestSupport
import com.brimevel.makkahclock.activity.CountDown
import com.brimevel.makkahclock.fragment.TimerFragmentNew
import com.brimevel.makkahclock.fragment.TimerManager
import com.brimevel.makkahclock.helper.App
import com.brimevel.makkahclock.model.Language
import com.brimevel.makkahclock.model.PreferenceManager
import com.brimevel.makkahclock.model.notification.PrayerNotificationWorker
import com.brimevel.makkahclock.model.receiver.TimerBroadcastReceiver
import com.codetroopers.betterpickers.hmspicker.HmsPickerDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TimerTest {
    private lateinit var app: App

    @Before
    fun setUp() {
        app = TestSupport.freshApp()
        // Reset before the test as well as after, so a test never starts from a running or changed
        // timer left in the shared object.
        stopSharedTimer()
    }

    @After
    fun tearDown() = stopSharedTimer()

    /** TimerManager.shared outlives the test: stop its threads and give it back its one minute. */
    private fun stopSharedTimer() = TimerManager.shared.run {
        timer?.cancel()
        millisTimer?.cancel()
        isTimerRunning = false
        fractions = 60
        totalSeconds = 60
        // Drops whatever delegate an earlier screen set, so ticks of the next start reach only the
        // screen this test opens.
        delegate = null
    }

    /**
     * setup() runs create, start and resume; only the activity is returned, so tests that use this
     * never drive the screen to destroy.
     */
    private fun open() = Robolectric.buildActivity(CountDown::class.java).setup().get()

    private val CountDown.text get() = findViewById<TextView>(R.id.text_view_countdown).text.toString()
    private val CountDown.ring get() = findViewById<ProgressBar>(R.id.progressBarCircle)
    /**
     * Compares the resource id the button's drawable was made from, read through the Robolectric
     * shadow, against the platform play/pause ids.
     */
    private val CountDown.playIcon get() =
        shadowOf(findViewById<ImageButton>(R.id.playButton).drawable).createdFromResId

    private fun CountDown.click(id: Int) {
        findViewById<View>(id).performClick()
        // Runs the work the click posted to the main thread, so the views show its result before
        // the asserts read them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun playCountsDownPausesAndResetRestoresTheMinute() {
        // Keeps the controller, unlike open(), because the end of this test pauses, stops and
        // destroys the screen.
        val controller = Robolectric.buildActivity(CountDown::class.java).setup()
        val screen = controller.get()
        assertEquals("Timer", screen.supportActionBar!!.title)
        assertEquals("00:01:00", screen.text)
        assertEquals(100, screen.ring.progress)
        assertEquals(android.R.drawable.ic_media_play, screen.playIcon)

        screen.click(R.id.playButton)
        assertEquals(android.R.drawable.ic_media_pause, screen.playIcon)
        TestSupport.waitFor { screen.text.startsWith("00:00:59") }
        assertTrue(screen.ring.progress < 100)

        screen.click(R.id.playButton)
        assertEquals(android.R.drawable.ic_media_play, screen.playIcon)
        val paused = screen.text
        // 1100 ms is more than one second, so a timer still running would have ticked at least
        // once; unchanged text proves the pause.
        Thread.sleep(1100)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(paused, screen.text)

        screen.click(R.id.resetButton)
        assertEquals("00:01:00", screen.text)
        assertEquals(100, screen.ring.progress)
        assertEquals(android.R.drawable.ic_media_play, screen.playIcon)

        // Leaving the screen while the countdown runs: its ticks no longer reach the gone view.
        screen.click(R.id.playButton)
        Thread.sleep(100)
        // After destroy, a tick is waited out and the looper idled; no assert follows, so the test
        // fails only if handling that tick throws.
        controller.pause().stop().destroy()
        Thread.sleep(1100)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pickedDurationShowsAndCountsDownFromIt() {
        val screen = open()
        screen.click(R.id.editTime)
        assertTrue(screen.supportFragmentManager.fragments.any { it is HmsPickerDialogFragment })

        val timer = screen.supportFragmentManager.fragments.filterIsInstance<TimerFragmentNew>().single()
        // Calls the fragment's picker callback directly instead of typing into the dialog: 1 hour,
        // 2 minutes, 5 seconds should read 01:02:05.
        timer.onDialogHmsSet(0, false, 1, 2, 5)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.text, screen.text.startsWith("01:02:05"))
        // Setting a duration starts the countdown at once, so the pause icon shows without
        // pressing play.
        assertEquals(android.R.drawable.ic_media_pause, screen.playIcon)
        TestSupport.waitFor { screen.text.startsWith("01:02:04") }

        // At zero the countdown stops; play then counts the set duration again from the top.
        timer.onDialogHmsSet(0, false, 0, 0, 2)
        TestSupport.waitFor { screen.text.startsWith("00:00:00") }
        assertFalse(TimerManager.shared.isTimerRunning)
        assertEquals(android.R.drawable.ic_media_play, screen.playIcon)
        screen.click(R.id.playButton)
        assertTrue(screen.text, screen.text.startsWith("00:00:02"))
        assertEquals(android.R.drawable.ic_media_pause, screen.playIcon)
        TestSupport.waitFor { screen.text.startsWith("00:00:01") }
    }

    @Test
    fun countdownServiceBroadcastsTicksThenFinishedAndNotifies() {
        val received = mutableListOf<Intent>()
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Keeps a copy of each intent, so the list holds the extras as they were at
                // delivery.
                received += Intent(intent)
            }
        }, IntentFilter(TimerBroadcastReceiver.COUNTDOWN_BR))
        val start = Intent(app, TimerBroadcastReceiver::class.java).putExtra("timer", 3000L)
        val service = Robolectric.buildService(TimerBroadcastReceiver::class.java, start).create().startCommand(0, 1).get()

        // Four one-second steps of the main looper's clock pass the 3000 ms countdown, so its
        // finishing broadcast is sent before the asserts.
        repeat(4) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        val ticks = received.filterNot { it.hasExtra("finished") }.map { it.getLongExtra("countdown", 0) }
        assertTrue(ticks.toString(), ticks.isNotEmpty() && ticks.all { it in 1..3000 })
        // Equal to its own descending sort means the remaining millis never went up between ticks.
        assertEquals(ticks.sortedDescending(), ticks)
        assertTrue(received.last().getBooleanExtra("finished", false))

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        TestSupport.waitFor { notifications.size() == 1 }
        assertEquals(PrayerNotificationWorker.CHANNEL_ID_TIMER, notifications.allNotifications.single().channelId)

        // Started again: a countdown still running is replaced, and the new ticks are not marked finished.
        received.clear()
        // Worked case: this 3000 ms run would finish 3 s later, but one second on it is replaced
        // by a 1000 ms run that finishes at 2 s. Idling to 4 s then yields exactly one finished
        // broadcast; two would mean the first run was not cancelled.
        service.onStartCommand(start, 0, 2)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val restart = service.onStartCommand(Intent(start).putExtra("timer", 1000L), 0, 3)
        assertEquals(Service.START_NOT_STICKY, restart)
        repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        assertEquals(1, received.count { it.getBooleanExtra("finished", false) })
    }

    /** A fling across the screen's main view, from [fromX] to [toX]. */
    private fun CountDown.fling(fromX: Float, toX: Float) {
        val main = findViewById<View>(R.id.main)
        // All three events share the down time t and span 100 ms, so the 280-pixel move reads as a
        // fast horizontal fling.
        val t = SystemClock.uptimeMillis()
        val y = main.height * 0.6f
        listOf(
            MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0),
            MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0),
            MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0)
        ).forEach { main.dispatchTouchEvent(it) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun swipeTowardTheReadingStartClosesTheScreen() {
        var screen = open()
        // With the language freshApp leaves, a rightward swipe (x 20 to 300) finishes the screen
        // and a leftward one leaves it open.
        screen.fling(20f, 300f)
        assertTrue(screen.isFinishing)
        screen = open()
        screen.fling(300f, 20f)
        assertFalse(screen.isFinishing)

        // The language is changed before the next screen opens; on that screen the two directions
        // trade places.
        PreferenceManager.getInstance(app).language = Language.ARABIC
        screen = open()
        screen.fling(20f, 300f)
        assertFalse(screen.isFinishing)
        screen.fling(300f, 20f)
        assertTrue(screen.isFinishing)
    }
}
