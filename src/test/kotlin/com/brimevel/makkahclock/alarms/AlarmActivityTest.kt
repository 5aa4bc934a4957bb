/*
 * Drives the alarm screens under Robolectric against the app's Room database and WorkManager. Each
 * test starts from TestSupport.freshApp and seeds alarms in one of two ways: straight into the DAO
 * with stored, or through AddAlarmActivity with save. It then opens AlarmActivity with list and
 * checks row texts, rows read back through the DAO, and the work states found under each alarm's
 * stringID. realSpinnerSelection is switched on before every test and off after it.
 */
package com.brimevel.makkahclock.alarms

import android.app.Notification
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo.State.CANCELLED
import androidx.work.WorkInfo.State.ENQUEUED
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.TestSupport
import com.brimevel.makkahclock.activity.AddAlarmActivity
import com.brimevel.makkahclock.activity.AlarmActivity
import com.brimevel.makkahclock.helper.App
import com.brimevel.makkahclock.model.alarm.AlarmManager
import com.brimevel.makkahclock.model.alarm.AlarmModel
import com.brimevel.makkahclock.model.database.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AlarmActivityTest {
    private lateinit var app: App
    /**
     * A getter, so each use asks AppDatabase again for the DAO, after freshApp has cleared its
     * stored instance.
     */
    private val dao get() = AppDatabase(app).alarmDao()

    @Before
    fun setUp() {
        app = TestSupport.freshApp()
        // Paired with tearDown so one test's setting never reaches the next. The edit test
        // switches it off itself.
        realSpinnerSelection(true)
    }

    @After
    fun tearDown() = realSpinnerSelection(false)

    /** Fills AddAlarmActivity (opened with [intent]) and presses Save. */
    private fun save(title: String?, repeat: Int = 0, intent: Intent? = null, time: Pair<Int, Int>? = null): AddAlarmActivity {
        // A null intent opens the add mode. The edit test passes an intent carrying alarm_id and
        // is_edit_mode instead.
        val activity = Robolectric.buildActivity(AddAlarmActivity::class.java, intent).setup().get()
        title?.let { activity.findViewById<EditText>(R.id.editTextTitle).setText(it) }
        activity.findViewById<Spinner>(R.id.spinner).setSelection(repeat)
        settle()
        time?.let {
            activity.click(R.id.buttonTime)
            // The time is chosen through the dialog the time button opens, as a user would.
            pickInLatestDialog<TimePickerDialog> { updateTime(it.first, it.second) }
        }
        activity.click(R.id.buttonSave)
        return activity
    }

    /**
     * Writes the row straight to the DAO, bypassing the add screen. Only inMinutes above 0
     * schedules a worker, even when an explicit date is given, so stored("Old", -60) leaves a past
     * alarm with no work.
     */
    private fun stored(title: String, inMinutes: Int, date: Long = System.currentTimeMillis() + inMinutes * 60_000L) =
        AlarmModel(0, title = title, date = date)
            .also { dao.insert(it); if (inMinutes > 0) AlarmManager.shared.runWorker(it) }

    private fun list(): RecyclerView {
        // A new AlarmActivity on each call, so the rows reflect the database at that moment.
        val activity = Robolectric.buildActivity(AlarmActivity::class.java).setup().get()
        settle()
        return activity.findViewById(R.id.recyclerView)
    }

    /**
     * getChildAt counts laid-out children, so row means the visible position. It holds only while
     * every row fits on screen.
     */
    private fun RecyclerView.text(row: Int, id: Int) = getChildAt(row).findViewById<TextView>(id).text.toString()

    @Test
    fun addGivesOneRowAndPeriodicWorkListedLatestFirst() {
        // Due a day ahead with its worker running, so the saved alarm is not the first row.
        stored("Later", 24 * 60)
        // repeat 1 is the daily spinner entry. isFinishing shows the screen closed itself after a
        // successful save.
        assertTrue(save("Fajr walk", repeat = 1).isFinishing)

        val alarm = dao.getAll().single { it.title == "Fajr walk" }
        // The database numbers it after the kept alarm, so it can never take that alarm's row.
        assertEquals(2, alarm.id)
        // A daily alarm is expected as one enqueued work whose period is one day.
        assertEquals(listOf(ENQUEUED), states(alarm.stringID))
        assertEquals(1, periodDays(alarm.stringID))
        val list = list()
        // Row 0 is the alarm due a day ahead and row 1 the newly saved one.
        assertEquals("Later", list.text(0, R.id.textViewTitle))
        assertEquals("Fajr walk", list.text(1, R.id.textViewTitle))
        assertTrue(list.text(1, R.id.textViewSubtitle).endsWith(" - daily"))
    }

    @Test
    fun saveWithoutTitleShowsDialogAndSavesNothing() {
        // Without a title, Save leaves the screen open and shows the validation dialog as the
        // latest one.
        assertFalse(save(null).isFinishing)
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals("Missing field title", message.text.toString())
        assertTrue(dao.getAll().isEmpty())
    }

    private val AddAlarmActivity.timeLabel get() = findViewById<Button>(R.id.buttonTime).text.toString()

    @Test
    fun editShowsTheStoredTimeAndChangesTheSameAlarm() {
        realSpinnerSelection(false) // the edit screen's setSelection calls back with no row view
        // Tomorrow at 12:36, so stored schedules a worker and the edit screen's label can be
        // checked as 12:36 PM.
        val noon = Calendar.getInstance().apply { add(Calendar.DATE, 1); set(Calendar.HOUR_OF_DAY, 12); set(Calendar.MINUTE, 36) }
        val old = stored("Old", 24 * 60, noon.timeInMillis)
        val id = dao.getAll().single().id
        val intent = Intent(app, AddAlarmActivity::class.java).putExtra("alarm_id", id).putExtra("is_edit_mode", true)
        val edit = Robolectric.buildActivity(AddAlarmActivity::class.java, intent).setup().get()
        // The label uses a 12-hour time: the pick of 20:40 below reads 8:40 PM.
        assertEquals("Time: 12:36 PM", edit.timeLabel)
        edit.click(R.id.buttonTime)
        pickInLatestDialog<TimePickerDialog> { updateTime(20, 40) }
        assertEquals("Time: 8:40 PM", edit.timeLabel)
        // A second edit screen on the same intent picks 6:30 and saves. The 20:40 pick on the
        // first screen is never saved.
        assertEquals("Time: 6:30 AM", save("New", intent = intent, time = 6 to 30).timeLabel)

        val alarm = dao.getAll().single()
        val at = Calendar.getInstance().apply { timeInMillis = alarm.date }
        // The same id, and the same stringID below, show the edit changed the stored row rather
        // than adding one.
        assertEquals(listOf(id, "New", 6, 30), listOf(alarm.id, alarm.title, at[Calendar.HOUR_OF_DAY], at[Calendar.MINUTE]))
        assertEquals(old.stringID, alarm.stringID)
        // Checked with in rather than equality: only some enqueued work under the id is required.
        assertTrue(ENQUEUED in states(alarm.stringID))
    }

    @Test
    fun deleteRemovesRowAndCancelsWork() {
        val alarm = stored("Gym", 60)
        // Deleted through the row's button, so the screen's own path must remove the row and
        // cancel the work.
        list().getChildAt(0).findViewById<ImageButton>(R.id.buttonDelete).performClick()
        assertTrue(dao.getAll().isEmpty())
        assertEquals(listOf(CANCELLED), states(alarm.stringID))
    }

    @Test
    fun switchOffCancelsAndOnSchedules() {
        val alarm = stored("Gym", 60)
        val list = list()
        list.getChildAt(0).findViewById<Switch>(R.id.alarmSwitch).performClick()
        assertFalse(dao.getAll().single().isOn)
        assertEquals(listOf(CANCELLED), states(alarm.stringID))

        settle()
        list.getChildAt(0).findViewById<Switch>(R.id.alarmSwitch).performClick()
        assertTrue(dao.getAll().single().isOn)
        assertTrue(ENQUEUED in states(alarm.stringID))
    }

    @Test
    fun pastOneTimeAlarmIsExpiredAndCannotBeSwitchedOn() {
        // An hour in the past with no worker, and one-time by default.
        stored("Old", -60)
        // A daily alarm dated two hours ago, inserted without any worker.
        dao.insert(AlarmModel(0, title = "Daily", repeatMode = 1, date = System.currentTimeMillis() - 7_200_000))
        val list = list()
        assertTrue(list.text(0, R.id.textViewSubtitle).endsWith(" - Expired"))
        // Only a one-time alarm expires.
        assertTrue(list.text(1, R.id.textViewSubtitle).endsWith(" - daily"))
        // Sorting on a boolean puts false first, so Old comes first. After the list opens, Old
        // reads off and Daily on.
        assertEquals(listOf(false, true), dao.getAll().sortedBy { it.title != "Old" }.map { it.isOn })

        val switch = list.getChildAt(0).findViewById<Switch>(R.id.alarmSwitch)
        switch.performClick()
        // The click is refused: the switch stays unchecked, the row stays off and a toast explains
        // why.
        assertFalse(switch.isChecked)
        assertFalse(dao.getAll().single { it.title == "Old" }.isOn)
        assertEquals("Alarm is expired, Please edit alarm or delete", ShadowToast.getTextOfLatestToast())

        // A repeating alarm with a past first date switches off and on again.
        repeat(2) { settle(); list.getChildAt(1).findViewById<Switch>(R.id.alarmSwitch).performClick() }
        assertTrue(dao.getAll().single { it.title == "Daily" }.isOn)
    }

    @Test
    fun workPostsTheAlarmNotificationAtItsTime() {
        // An alarm for this minute is due at once: WorkManager runs it on its own threads.
        val now = Calendar.getInstance()
        // The current hour and minute with the default repeat, so the alarm is due at once.
        save("Fajr walk", time = now[Calendar.HOUR_OF_DAY] to now[Calendar.MINUTE])
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Waits up to the default 10 seconds, idling the main looper, until the worker has posted
        // a notification.
        TestSupport.waitFor { manager.allNotifications.isNotEmpty() }
        // single also checks that exactly one notification was posted.
        assertEquals("It is Fajr walk Alarm time", manager.allNotifications.single().extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }
}
