/*
 * Drives StopWatchActivityNew through its buttons under Robolectric. The timer runs on real time,
 * so the tests wait with real sleeps and TestSupport.waitFor and then idle the main looper. Start
 * toggles between Pause and Resume, Reset returns to zero, and Stop opens a dialog. The dialog's
 * yes button saves a titled lap into AppDatabase, while an empty title or the no button saves
 * nothing. The lap list test checks that Laps opens LapListActivity only once a lap exists, and
 * that the list puts the newest lap first.
 */
package com.brimevel.makkahclock.laps

import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.TestSupport
import com.brimevel.makkahclock.activity.LapListActivity
import com.brimevel.makkahclock.activity.StopWatchActivityNew
import com.brimevel.makkahclock.fragment.secondsToTimeString
import com.brimevel.makkahclock.helper.App
import com.brimevel.makkahclock.model.database.AppDatabase
import com.brimevel.makkahclock.watch.Lap
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class StopWatchTest {
    private lateinit var app: App

    @Before
    fun setUp() {
        app = TestSupport.freshApp()
    }

    private fun open() = Robolectric.buildActivity(StopWatchActivityNew::class.java).setup().get()

    private fun StopWatchActivityNew.click(id: Int) {
        findViewById<Button>(id).performClick()
        // Clicks post work to the main looper, so it is idled before the caller reads any view.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Stop, type [title] into the dialog and press the button [answer]. */
    private fun StopWatchActivityNew.stopAndAnswer(title: String, answer: Int) {
        click(R.id.buttonStop)
        val dialog = ShadowDialog.getLatestDialog()
        // Stop must open the dialog, and the answer must close it again.
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextInputEditText>(R.id.editTextLapTitle).setText(title)
        dialog.findViewById<Button>(answer).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun startPauseResumeReset() {
        // The controller is kept so the test can end the lifecycle and check that the timers stop.
        val controller = Robolectric.buildActivity(StopWatchActivityNew::class.java).setup()
        val activity = controller.get()
        val text = activity.findViewById<TextView>(R.id.textViewTimer)
        val start = activity.findViewById<Button>(R.id.buttonStart)
        assertEquals("00:00:00", text.text.toString())
        assertEquals("Start", start.text.toString())

        activity.click(R.id.buttonStart)
        assertEquals("Pause", start.text.toString())
        // The timer follows real time, so this waits for the display to reach one second.
        TestSupport.waitFor { text.text.startsWith("00:00:01") }

        activity.click(R.id.buttonStart)
        assertEquals("Resume", start.text.toString())
        val paused = text.text.toString()
        // Sleeping 1200 ms of real time while paused would move a running timer past a second, so
        // an unchanged text proves it is paused.
        Thread.sleep(1200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(paused, text.text.toString())

        activity.click(R.id.buttonStart)
        assertEquals("Pause", start.text.toString())
        // Resuming continues from the paused value, so the display goes on to two seconds rather
        // than starting over.
        TestSupport.waitFor { text.text.startsWith("00:00:02") }

        activity.click(R.id.buttonReset)
        assertTrue(text.text.toString(), text.text.startsWith("00:00:00"))
        assertEquals("Start", start.text.toString())

        // After a pause mid-second the next second comes as the hundredths wrap; they show two digits.
        activity.click(R.id.buttonStart)
        // Waiting for hundredths between 50 and 79 places the pause in the middle of a second.
        TestSupport.waitFor { Regex("00:00:00\\.[5-7]\\d").matches(text.text) }
        activity.click(R.id.buttonStart)
        val resumed = System.currentTimeMillis()
        activity.click(R.id.buttonStart)
        TestSupport.waitFor { text.text.startsWith("00:00:01") }
        // Because the paused fraction is kept, the next second arrives well within one second of
        // resuming. For example, resuming at .60 leaves about 400 ms.
        assertTrue(System.currentTimeMillis() - resumed < 1000)
        // Right after the wrap the hundredths show as two digits, such as .05 rather than .5.
        TestSupport.waitFor { Regex("00:00:0\\d\\.0\\d").matches(text.text) }

        // Leaving the screen stops both timers.
        controller.pause().stop().destroy()
        // The display is read only after a short wait following destroy, so any tick already under
        // way settles first.
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
        val left = text.text.toString()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        // The text is unchanged 300 ms later, so no timer is still updating it.
        assertEquals(left, text.text.toString())
    }

    @Test
    fun stopSavesTitledLapOnlyOnYes() {
        val activity = open()
        val text = activity.findViewById<TextView>(R.id.textViewTimer)
        activity.click(R.id.buttonStart)
        TestSupport.waitFor { text.text.startsWith("00:00:01") }
        activity.click(R.id.buttonStart)
        // Taken after the pause and before Stop, this marks the earliest time the saved lap may
        // carry.
        val before = System.currentTimeMillis()

        activity.stopAndAnswer("Morning run", R.id.yesButton)
        val laps = AppDatabase(app).lapDao().all
        assertEquals(1, laps.size)
        assertEquals("Morning run", laps[0].title)
        // fractions holds whole seconds. Passed through secondsToTimeString, it must equal the
        // display's part before the dot.
        assertEquals(text.text.split(".").first(), secondsToTimeString(laps[0].fractions))
        assertTrue(laps[0].fractions >= 1)
        assertTrue(laps[0].date in before..System.currentTimeMillis())

        // With an empty title, yes saves nothing and the count stays at one.
        activity.stopAndAnswer("", R.id.yesButton)
        activity.stopAndAnswer("Not kept", R.id.nobutton)
        assertEquals(1, AppDatabase(app).lapDao().all.size)
    }

    @Test
    fun lapsOpenOnlyWhenSavedAndListNewestFirst() {
        val activity = open()
        activity.click(R.id.buttonLaps)
        // With no saved laps, the Laps button starts no activity.
        assertNull(shadowOf(activity).nextStartedActivity)

        // A fixed timestamp that is earlier than the moment the Sprint lap below is saved.
        val saved = 1_700_000_000_000L
        // 3725 seconds is 1 h 2 min 5 s, shown as "01:02:05".
        AppDatabase(app).lapDao().insert(Lap(id = 1, title = "Warm up", fractions = 3725, date = saved))
        // The stopwatch was never started, so Sprint is saved with zero fractions, shown as
        // "00:00:00".
        activity.stopAndAnswer("Sprint", R.id.yesButton)
        activity.click(R.id.buttonLaps)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(LapListActivity::class.java.name, intent.component?.className)

        val list = Robolectric.buildActivity(LapListActivity::class.java, intent).setup().get()
            .findViewById<RecyclerView>(R.id.recyclerView)
        shadowOf(Looper.getMainLooper()).idle()
        val rows = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        fun column(id: Int) = rows.map { it.findViewById<TextView>(id).text.toString() }
        // Sprint was saved after the fixed timestamp, so the newest-first list shows it first.
        assertEquals(listOf("Sprint", "Warm up"), column(R.id.textViewTitle))
        assertEquals(listOf("00:00:00", "01:02:05"), column(R.id.textViewFractions))
        // The date column shows the stored milliseconds through Date.toLocaleString.
        assertEquals(Date(saved).toLocaleString(), column(R.id.textViewDate)[1])
        // In the dao's list Sprint comes last, which is the reverse of the screen's order.
        val sprint = AppDatabase(app).lapDao().all.last()
        assertEquals(Date(sprint.date).toLocaleString(), column(R.id.textViewDate)[0])
    }
}
