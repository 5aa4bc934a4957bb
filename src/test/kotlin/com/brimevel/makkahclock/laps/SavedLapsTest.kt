/*
 * Stores two stopwatch_data rows through viewmodelStopWatch and waits until its LiveData reports
 * both. It then opens savedLaps and reads each row's title, date, lap time and description. The
 * second description has eight lines, and the test checks that it shows collapsed with a trailing
 * More link. Tapping that link's single clickable span expands it to the full text followed by
 * Less.
 */
package com.brimevel.makkahclock.laps

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.TestSupport
import com.brimevel.makkahclock.activity.savedLaps
import com.brimevel.makkahclock.helper.App
import com.brimevel.makkahclock.model.database.stopwatch_data
import com.brimevel.makkahclock.model.stopwatch.viewmodelStopWatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SavedLapsTest {
    private lateinit var app: App

    @Before
    fun setUp() {
        app = TestSupport.freshApp()
    }

    @Test
    fun listsRowsByIdAndCollapsesLongDescriptions() {
        // Robolectric's legacy text layout does not wrap, so the description's lines are its paragraphs.
        val paragraphs = (1..8).map { "Lap $it: kept a steady pace around the track, breathing evenly." }
        // Joining with newlines gives eight lines, so the five-line limit below cuts after the
        // fifth.
        val long = paragraphs.joinToString("\n")
        val model = viewmodelStopWatch(app)
        model.insertStoptData(stopwatch_data("Warm up", "2024-01-05 06:10", "Easy start", "00:05:00"))
        model.insertStoptData(stopwatch_data("Intervals", "2024-01-05 06:20", long, "00:12:30"))
        var stored = 0
        // observeForever keeps the LiveData active without a lifecycle owner, and the observer is
        // removed once both rows are counted.
        val counter = Observer<List<stopwatch_data>> { stored = it.size }
        model.listLiveData.observeForever(counter)
        // The screen opens only after both inserts are stored, so its list is never built from one
        // row.
        TestSupport.waitFor { stored == 2 }
        model.listLiveData.removeObserver(counter)

        val list = Robolectric.buildActivity(savedLaps::class.java).setup().get()
            .findViewById<RecyclerView>(R.id.recyclerView)
        TestSupport.waitFor { list.adapter!!.itemCount == 2 }
        // The collapsing of the description is applied after layout, so the looper runs 100 ms of
        // posted work first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val rows = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        fun column(id: Int) = rows.map { it.findViewById<TextView>(id).text.toString() }
        assertEquals(listOf("Warm up", "Intervals"), column(R.id.title))
        assertEquals(listOf("2024-01-05 06:10", "2024-01-05 06:20"), column(R.id.createdDate))
        assertEquals(listOf("00:05:00", "00:12:30"), column(R.id.lapTime))
        assertEquals("Easy start", column(R.id.description)[0])

        val description = rows[1].findViewById<TextView>(R.id.description)
        // The message argument shows the actual text if the assertion fails.
        assertTrue(description.text.toString(), description.text.endsWith(" More"))
        // Five lines are kept.
        assertTrue(description.text.contains("Lap 5") && !description.text.contains("Lap 6"))
        // Tapping More shows the whole text with Less.
        (description.text as Spanned).getSpans(0, description.text.length, ClickableSpan::class.java)
            .single().onClick(description)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The expanded text is the whole description, then a space and Less.
        assertEquals("$long Less", description.text.toString())
    }
}
