/*
 * Drives the alarm list screen under Robolectric. Each test opens the editor from the list, either
 * by the add button or by a row click, and fills it in. It then hands the editor's result back to
 * the list by hand and checks both the list rows and the WorkManager work tagged with the alarm's
 * title. setUp starts a fresh app and turns on real spinner selection, and tearDown clears that
 * system property so it does not carry into other test classes. Clicks, dialogs and results are
 * posted rather than run at once, so every step is followed by settle().
 */
package com.brimevel.makkahclock.alarms

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.work.WorkInfo.State.CANCELLED
import androidx.work.WorkInfo.State.ENQUEUED
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.TestSupport
import com.brimevel.makkahclock.activity.AlarmListActivity
import com.brimevel.makkahclock.activity.EditAlarmActivity
import com.brimevel.makkahclock.helper.App
import com.brimevel.makkahclock.model.alarm.Alarm
import com.brimevel.makkahclock.model.alarm.AlarmManager
import com.brimevel.makkahclock.views.AlarmListAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AlarmListActivityTest {
    private lateinit var app: App
    /**
     * Lazy, so the activity is built only on first use, after setUp has made the fresh app;
     * setup() takes it through create, start and resume.
     */
    private val controller by lazy { Robolectric.buildActivity(AlarmListActivity::class.java).setup() }
    /**
     * A getter, not a stored value, so after controller.recreate() it reaches the new activity
     * and, through list, its new ListView.
     */
    private val screen get() = controller.get()
    private val list get() = screen.findViewById<ListView>(R.id.alarm_list)

    @Before
    fun setUp() {
        app = TestSupport.freshApp()
        realSpinnerSelection(true)
    }

    @After
    fun tearDown() = realSpinnerSelection(false)

    /** Runs [open] on the list, fills the editor it started with [edit], and hands the editor's answer back. */
    private fun edit(open: () -> Unit, edit: EditAlarmActivity.() -> Unit): EditAlarmActivity {
        open()
        settle()
        // Takes the next intent the list started for a result; if the open step started nothing,
        // this fails here.
        val started = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(EditAlarmActivity::class.java.name, started.component!!.className)
        // The editor is built from the very intent the list sent, so it receives the same extras a
        // real launch would.
        val editor = Robolectric.buildActivity(EditAlarmActivity::class.java, started).setup().get()
        settle()
        editor.edit()
        settle()
        // Only a finishing editor has its result code and intent delivered to the list; an editor
        // left open, as after an empty title, delivers nothing.
        if (editor.isFinishing) shadowOf(screen).receiveResult(started, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        settle()
        return editor
    }

    private fun add(edit: EditAlarmActivity.() -> Unit) = edit({ screen.click(R.id.alarms_add_button) }, edit)

    /** The two lines the list shows for [row]. */
    private fun row(row: Int): List<String> {
        // Asks the adapter for a fresh row view with no recycled view, so a row can be read even
        // before the ListView lays it out.
        val view = list.adapter.getView(row, null, list)
        return listOf(android.R.id.text1, android.R.id.text2).map { view.findViewById<TextView>(it).text.toString() }
    }

    @Test
    fun addShowsKeepsAndSchedulesTheAlarm() {
        add {
            findViewById<EditText>(R.id.title).setText("Tahajjud")
            click(R.id.date_button)
            pickInLatestDialog<DatePickerDialog> { updateDate(2030, 0, 15) }
            click(R.id.time_button)
            pickInLatestDialog<TimePickerDialog> { updateTime(15, 45) }
            onDoneClick(null)
        }
        // Picking 15 Jan 2030 at 15:45 shows as "Tue, 15 Jan 2030 03:45 PM", with the 24-hour 15
        // turned into 03 PM.
        assertEquals(listOf("Tahajjud", "Tue, 15 Jan 2030 03:45 PM"), row(0))
        // Recreating the screen checks that the alarm is still listed by the new activity, not
        // only held by the old adapter.
        controller.recreate()
        assertEquals(listOf("Tahajjud", "Tue, 15 Jan 2030 03:45 PM"), row(0))
        assertEquals(listOf(ENQUEUED), states("Tahajjud"))

        // Reopens the saved alarm from row 0; unticking its checkbox and saving must turn the
        // enqueued work to CANCELLED.
        edit({ list.performItemClick(null, 0, 0) }) {
            findViewById<CheckBox>(R.id.alarm_checkbox).performClick()
            onDoneClick(null)
        }
        assertEquals(listOf(CANCELLED), states("Tahajjud"))
    }

    @Test
    fun emptyTitleStaysAndCancelReturnsNothing() {
        val editor = add {
            onDoneClick(null)
            // Done with no title shows the add_alarm_title text as a toast and leaves the editor
            // open.
            assertEquals(app.getString(R.string.add_alarm_title), ShadowToast.getTextOfLatestToast())
            assertFalse(isFinishing)
            onCancelClick(null)
        }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).resultCode)
        assertNull(shadowOf(editor).resultIntent)
        assertEquals(0, list.adapter.count)
    }

    @Test
    fun weekDaysShowAsDayNamesAndScheduleWeekly() {
        add {
            findViewById<EditText>(R.id.title).setText("Gym")
            click(R.id.date_button)
            // Tomorrow keeps the start date in the future whenever the test runs.
            val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
            pickInLatestDialog<DatePickerDialog> { updateDate(tomorrow[Calendar.YEAR], tomorrow[Calendar.MONTH], tomorrow[Calendar.DAY_OF_MONTH]) }
            realSpinnerSelection(false) // the callback comes with no row view
            // Occurrence index 1 turns the date button into a days picker; items 1 and 3 of that
            // list then read back as "Mon, Wed".
            findViewById<Spinner>(R.id.occurence_spinner).setSelection(1)
            settle()
            click(R.id.date_button)
            pickInLatestDialog<android.app.AlertDialog> {
                shadowOf(this).clickOnItem(1)
                shadowOf(this).clickOnItem(3)
            }
            assertEquals("Mon, Wed", findViewById<Button>(R.id.date_button).text.toString())
            onDoneClick(null)
        }
        assertTrue(row(0)[1].startsWith("Mon, Wed "))
        // A weekly alarm must be periodic work with a 7-day interval.
        assertEquals(7, periodDays("Gym"))
    }

    @Test
    fun editInPlaceThenDeleteCancelsWork() {
        // Seeds an alarm one hour ahead (3_600_000 ms) directly through the adapter, so the list
        // opens with one row.
        AlarmListAdapter(app).add(Alarm(app).apply { title = "Old"; date += 3_600_000 })
        // Schedules work tagged "Old" for the same time, so the rename has work to cancel.
        AlarmManager.shared.runWorker(Date(System.currentTimeMillis() + 3_600_000), "Old", false)
        settle()
        edit({ list.performItemClick(null, 0, 0) }) {
            findViewById<EditText>(R.id.title).setText("New")
            onDoneClick(null)
        }
        // Renaming cancels the work under the old title and replaces the row in place, so the
        // count stays 1.
        assertEquals(listOf(CANCELLED), states("Old"))
        assertEquals(1, list.adapter.count)
        assertEquals("New", row(0)[0])

        // Opens the row's context menu; item 1 is the delete entry, as the count of 0 below shows.
        list.showContextMenuForChild(list.getChildAt(0))
        ShadowAlertDialog.getLatestAlertDialog().let { shadowOf(it).clickOnItem(1) }
        settle()
        assertEquals(0, list.adapter.count)
        assertEquals(listOf(CANCELLED), states("New"))
        // After recreate the list is still empty, so the delete lasted beyond the activity.
        controller.recreate()
        assertEquals(0, list.adapter.count)
    }
}
