/*
 * Tests the app's notification paths under Robolectric. These cover WorkerManager enqueuing the
 * next prayer; PrayerNotificationWorker posting prayer, alarm and timer notices; exact prayer
 * alarms through AlarmManager and AlarmReceiver; and NotificationService with AlarmReceiverTimer.
 * Prayer times follow the real clock, so placeWhere() shifts the stored longitude until a chosen
 * prayer is current with margin on both sides; tests then read times from MakkahPrayer for that
 * same place. worker() builds the worker by hand so doWork() runs on the test thread. Results are
 * read back from the shadow NotificationManager, or from WorkManager's unique work named after a
 * prayer.
 */
package com.brimevel.makkahclock.notify

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.futures.SettableFuture
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.TestSupport
import com.brimevel.makkahclock.helper.App
import com.brimevel.makkahclock.helper.WorkerManager
import com.brimevel.makkahclock.model.PreferenceManager
import com.brimevel.makkahclock.model.alarm.AlarmReceiver
import com.brimevel.makkahclock.model.notification.NotificationService
import com.brimevel.makkahclock.model.notification.NotificationUtils
import com.brimevel.makkahclock.model.notification.PrayerNotificationWorker
import com.brimevel.makkahclock.model.prayer.MakkahPrayer
import com.brimevel.makkahclock.model.prayer.adhan.Prayer
import com.brimevel.makkahclock.model.receiver.AlarmReceiverTimer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private lateinit var app: App
    private lateinit var prefs: PreferenceManager

    @Before
    fun setUp() {
        // Only latitude is fixed here. Tests that depend on prayer times pick the longitude
        // through placeWhere.
        app = TestSupport.freshApp()
        prefs = PreferenceManager.getInstance(app)
        prefs.latitude = "21.4225"
    }

    /**
     * A getter, so each use wraps the current NotificationManager service in a fresh shadow.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /**
     * Posted notices are compared by their body text.
     */
    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    /** Moves the stored place east or west until [prayer] is current now, not just begun nor about to end. */
    private fun placeWhere(prayer: Prayer) {
        // Steps of a quarter degree span longitude -180 to 180. At 15° per hour each step moves
        // the day's times one minute past the clock.
        for (step in -720..720) {
            prefs.longitude = (step / 4.0).toString()
            val now = Date().time
            // A place where the prayer has no time is skipped.
            val start = MakkahPrayer.instance.calculatePrayers().timeForPrayer(prayer) ?: continue
            // Demands over a minute since the prayer began and over two minutes before the next.
            // The clock moving during a test then cannot change which prayer is current.
            if (MakkahPrayer.instance.currentPrayer() == prayer && now - start.time > 60_000 &&
                MakkahPrayer.instance.nextPrayer().date.time - now > 120_000) return
        }
        // fail throws, so reaching it means no longitude met both margins.
        fail("no place where $prayer is current")
    }

    /** The worker as WorkManager builds it, with [input] as its data. */
    private fun worker(vararg input: Pair<String, Any?>): PrayerNotificationWorker {
        val wm = WorkManagerImpl.getInstance(app)
        val data = Data.Builder().putAll(mapOf(*input)).build()
        // Run attempt 1, no tags. The progress and foreground updaters return already completed
        // futures, so any such call inside doWork does not wait.
        val parameters = WorkerParameters(
            UUID.randomUUID(), data, emptyList(), WorkerParameters.RuntimeExtras(), 1,
            wm.configuration.executor, wm.workTaskExecutor, wm.configuration.workerFactory,
            ProgressUpdater { _, _, _ -> SettableFuture.create<Void>().apply { set(null) } },
            ForegroundUpdater { _, _, _ -> SettableFuture.create<Void>().apply { set(null) } }
        )
        // Built directly instead of through the factory, so doWork() runs synchronously on the
        // calling thread.
        return PrayerNotificationWorker(app, parameters)
    }

    @Test
    fun runWorkerEnqueuesTheNextPrayerDelayedUntilItsTime() {
        // With ASR current, the next prayer must be MAGHRIB.
        placeWhere(Prayer.ASR)
        val next = MakkahPrayer.instance.nextPrayer()
        assertEquals(Prayer.MAGHRIB, next.prayer)
        val before = System.currentTimeMillis()
        WorkerManager.instance.runWorker()
        // runWorker runs twice, yet single() below must find exactly one entry for MAGHRIB, so a
        // repeat call does not add a second unique work.
        WorkerManager.instance.runWorker()
        val after = System.currentTimeMillis()

        // The unique work is named after the prayer's enum name. single() fails on zero entries or
        // several.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("MAGHRIB").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        // Room refuses the main thread, which the test runs on.
        val dao = WorkManagerImpl.getInstance(app).workDatabase.workSpecDao()
        val spec = Executors.newSingleThreadExecutor().submit<WorkSpec> { dao.getWorkSpec(work.id.toString()) }.get()
        assertEquals(PrayerNotificationWorker::class.java.name, spec.workerClassName)
        assertEquals("MAGHRIB", spec.input.getString("prayer"))
        // Prayer times carry the milliseconds of the moment they are computed.
        val time = spec.input.getLong("timestamp", 0)
        assertTrue(Math.abs(time - next.date.time) < 1000)
        // The delay is the prayer time minus the clock at enqueue, so it lies between time - after
        // and time - before. For example, with time 10_000 ms past before and the calls taking 50
        // ms, it falls in 9_950..10_000.
        assertTrue(spec.initialDelay in (time - after)..(time - before))
    }

    @Test
    fun prayerWorkerAnnouncesTheCurrentPrayerOnceAndSchedulesTheNext() {
        // Given the Asr time, the worker posts one notice on the prayer channel with id
        // asr.toInt() (the low 32 bits). It also records ASR as the previous prayer and enqueues
        // MAGHRIB.
        placeWhere(Prayer.ASR)
        val asr = MakkahPrayer.instance.calculatePrayers().asr.time
        assertEquals(ListenableWorker.Result.success(), worker("prayer" to "ASR", "timestamp" to asr).doWork())

        val posted = notifications.allNotifications.single()
        assertEquals("It is Asr prayer time", posted.text())
        assertEquals(PrayerNotificationWorker.CHANNEL_ID_PRAYER, posted.channelId)
        assertEquals(posted, notifications.getNotification(asr.toInt()))
        assertEquals(Prayer.ASR, prefs.previousPrayer)
        val next = WorkManager.getInstance(app).getWorkInfosForUniqueWork("MAGHRIB").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, next.state)

        // A second run with the same input must leave a single notice, so a repeated run does not
        // announce twice.
        worker("prayer" to "ASR", "timestamp" to asr).doWork()
        assertEquals(1, notifications.size())
    }

    @Test
    fun prayerSwitchedOffPostsNothingButSchedulesTheNext_switchedOnItPosts() {
        placeWhere(Prayer.ASR)
        val asr = MakkahPrayer.instance.calculatePrayers().asr.time
        // A switched-off prayer posts nothing but still chains to MAGHRIB, so turning one prayer
        // off does not stop later ones.
        prefs.setIsPrayerAlarmOn("ASR", false)
        worker("prayer" to "ASR", "timestamp" to asr).doWork()
        assertEquals(0, notifications.size())
        val next = WorkManager.getInstance(app).getWorkInfosForUniqueWork("MAGHRIB").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, next.state)

        // Switched back on, the same input posts, so the flag alone decided the silence.
        prefs.setIsPrayerAlarmOn("ASR", true)
        worker("prayer" to "ASR", "timestamp" to asr).doWork()
        assertEquals("It is Asr prayer time", notifications.allNotifications.single().text())
    }

    @Test
    fun prayerWorkerPostsNothingForAPrayerThatIsNotCurrentOrNone() {
        placeWhere(Prayer.ASR)
        // FAJR is not current while ASR is, and NONE names no prayer. Neither run posts, whatever
        // its timestamp.
        worker("prayer" to "FAJR", "timestamp" to 1L).doWork()
        worker("prayer" to "NONE", "timestamp" to 2L).doWork()
        assertEquals(0, notifications.size())
        // Neither run records a previous prayer, so it stays NONE as in a fresh app.
        assertEquals(Prayer.NONE, prefs.previousPrayer)
    }

    @Test
    fun alarmWorkerPostsWithDismissThatRemovesIt_timerWorkerPostsTheTimer() {
        // The notice id is this timestamp's toInt(), so alarm and dismiss both use that value.
        val timestamp = 1_700_000_000_000L
        // isAlarm selects the alarm notice on the alarm channel, worded with alarmName.
        worker("isAlarm" to true, "alarmName" to "Wake up", "timestamp" to timestamp).doWork()
        val alarm = notifications.getNotification(timestamp.toInt())
        assertEquals("It is Wake up Alarm time", alarm.text())
        assertEquals(PrayerNotificationWorker.CHANNEL_ID_ALARM, alarm.channelId)
        val dismiss = alarm.actions.single()
        assertEquals("Dismiss", dismiss.title.toString())

        // Sending the action's PendingIntent delivers it through the main looper. Idling lets its
        // handler cancel the notice with the same id.
        dismiss.actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(notifications.getNotification(timestamp.toInt()))

        // isTimer needs no timestamp or name. The alarm notice is already gone, so single() sees
        // only the timer notice.
        worker("isTimer" to true).doWork()
        val timer = notifications.allNotifications.single()
        assertEquals("Timer finished running", timer.text())
        assertEquals(PrayerNotificationWorker.CHANNEL_ID_TIMER, timer.channelId)
    }

    @Test
    fun exactPrayerAlarmOnlyForAFutureTimeAndItsReceiverPostsAndClearsTheFlag() {
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Only alarms whose PendingIntent targets AlarmReceiver are counted, so other alarms the
        // app sets do not disturb the counts.
        fun prayerAlarms() = alarms.scheduledAlarms.filter {
            shadowOf(it.operation).savedIntent.component?.className == AlarmReceiver::class.java.name
        }
        NotificationUtils.instance.schedulePrayerAlarm(System.currentTimeMillis() - 60_000, "DHUHR", "100")
        assertTrue(prayerAlarms().isEmpty())

        val time = System.currentTimeMillis() + 3_600_000
        // The flag is set before scheduling; after the alarm fires, isPrayerAlarmSet must read
        // false.
        prefs.setPrayerIsAlarmOn("DHUHR", true)
        NotificationUtils.instance.schedulePrayerAlarm(time, "DHUHR", "100")
        val alarm = prayerAlarms().single()
        // The trigger time is passed through exactly, with no rounding.
        assertEquals(time, alarm.triggerAtMs)
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)

        alarms.fireAlarm(alarm)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("It is Dhuhr time", notifications.getNotification(time.toInt()).text())
        assertFalse(prefs.isPrayerAlarmSet("DHUHR"))
        // The receiver's channel sound is the raw azan resource, addressed as an android.resource
        // URI by package and resource id.
        assertEquals("android.resource://${app.packageName}/${R.raw.azan}", app.getSystemService(NotificationManager::class.java).getNotificationChannel(AlarmReceiver.CHANNEL_ID).sound.toString())
    }

    @Test
    fun notificationServicePostsOnlyWithATimestamp_timerReceiverPostsTimeIsUp() {
        val noTime = Intent(app, NotificationService::class.java).putExtra("prayer", "fajr")
        // Without a timestamp extra, the service posts nothing.
        Robolectric.buildIntentService(NotificationService::class.java, noTime).create().handleIntent()
        assertEquals(0, notifications.size())

        val timed = Intent(noTime).putExtra("timestamp", 1_700_000_000_000L)
        // With a timestamp it posts a notice worded from the prayer extra, shown here as Fajr.
        val service = Robolectric.buildIntentService(NotificationService::class.java, timed).create().handleIntent().get()
        assertEquals("It is Fajr time", notifications.allNotifications.single().text())
        // Detached, so it stays when the service stops after the intent.
        assertFalse(shadowOf(service).isLastForegroundNotificationAttached)

        // The receiver is called directly, not through a broadcast. It adds a second notice,
        // titled Timer Time Is Up, beside the Fajr one.
        AlarmReceiverTimer().onReceive(app, Intent(app, AlarmReceiverTimer::class.java))
        assertEquals(2, notifications.size())
        assertTrue(notifications.allNotifications.any {
            it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() == "Timer Time Is Up"
        })
    }
}
