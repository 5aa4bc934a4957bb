/*
 * Tests the gallery's paging against the default test data. Scrolling to the end and flinging on
 * loads the next page, and the list then holds only the four new items. When the pages run out,
 * the list empties and the no-data text shows. A second test gives a status of "true" with no data
 * and expects an empty list once loading ends.
 */
package com.brimevel.makkahclock.daily

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.TestSupport
import com.brimevel.makkahclock.activity.GalleryActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GalleryTest {

    @Test
    fun pagesThroughTheGalleryToTheEnd() {
        TestSupport.freshApp()
        val activity = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val noData = activity.findViewById<TextView>(R.id.noDataFound)

        /** The shown page in order, title to whether the item is marked as a video. */
        fun shown(): List<Pair<String, Boolean>> {
            TestSupport.waitFor { (list.adapter?.itemCount ?: 0) > 0 }
            // Pairs each title with whether that row's video icon is visible.
            return list.texts(R.id.image_name).zip(list.rows(R.id.video_icon).map { it.visibility == View.VISIBLE })
        }
        /** Scrolls to the last item and flings on, as a user reaching the end of the list. */
        fun scrollToEnd() {
            // Waits until the list can no longer scroll down; the fling after that is what asks
            // for the next page.
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            TestSupport.waitFor { !list.canScrollVertically(1) }
            list.smoothScrollBy(0, 200)
        }

        assertEquals(listOf("Clock tower" to false, "Tawaf" to true, "Haram courtyard" to false, "Kaaba at dawn" to false), shown())
        scrollToEnd()
        // The second page replaces the first rather than being appended, since all four rows are
        // new.
        assertEquals(listOf("Zamzam well" to false, "Adhan at the Haram" to true, "Mina tents" to false, "Mount Arafat" to false), shown())
        scrollToEnd()
        TestSupport.waitFor { noData.visibility == View.VISIBLE }
        assertEquals("No data found", noData.text.toString())
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun statusTrueWithoutDataShowsNoItems() {
        TestSupport.freshApp()
        val server = OneAnswerServer(200, """{"status":"true"}""")
        try {
            val activity = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
            // Waits for both a request and the progress bar hiding, so the count is read after the
            // response has been handled.
            TestSupport.waitFor { server.hits.get() > 0 && activity.findViewById<View>(R.id.progressBar).visibility == View.GONE }
            assertEquals(0, activity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        } finally {
            server.stop()
        }
    }
}
