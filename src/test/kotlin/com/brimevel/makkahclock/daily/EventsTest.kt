/*
 * Tests the events screen, whose activity starts loading by itself when built by open(). The tests
 * poll with TestSupport.waitFor until the list or the no-data view changes. The error paths point
 * the app at a OneAnswerServer, which sets the server property and counts requests. Each test
 * stops that server in finally, so its port and handler do not outlive the test.
 */
package com.brimevel.makkahclock.daily

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.Filter
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.TestSupport
import com.brimevel.makkahclock.activity.EventsActivity
import com.brimevel.makkahclock.helper.App
import com.brimevel.makkahclock.model.events.NewsAdapter
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EventsTest {
    private lateinit var app: App

    @Before
    fun setUp() {
        app = TestSupport.freshApp()
    }

    private fun open() = Robolectric.buildActivity(EventsActivity::class.java).setup().get()

    @Test
    fun listsFirstPageNewestLast() {
        val activity = open()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Loading is asynchronous; waiting for a non-zero count keeps the rows from being read
        // before the response arrives.
        TestSupport.waitFor { (list.adapter?.itemCount ?: 0) > 0 }

        assertEquals(listOf("Eid greetings", "New prayer hall opens", "Ramadan timetable published"),
            list.texts(R.id.newsTitle))
        assertEquals("The Ramadan timetable is now available.", list.texts(R.id.newsDesc)[2])
        // Dates show as day, short month and year, for example "13 May 2021".
        assertEquals(listOf("13 May 2021", "12 Apr 2021", "10 Apr 2021"), list.texts(R.id.createdDate))
        // The second item has no image: its line shows instead.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), list.rows(R.id.newsImage).map { it.visibility })
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), list.rows(R.id.viewLine).map { it.visibility })
        assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.progressBar).visibility)

        // A search filters on a worker thread; the shown rows change only when its result is published.
        val filter = (list.adapter as NewsAdapter).filter
        // Calling performFiltering directly by reflection computes a result without publishing it,
        // and the count stays at 3. The rows therefore change only when the result is published.
        Filter::class.java.getDeclaredMethod("performFiltering", CharSequence::class.java)
            .apply { isAccessible = true }.invoke(filter, "Eid")
        assertEquals(3, list.adapter!!.itemCount)
        // filter() runs on Filter's worker thread and posts the result back, so the count falls to
        // 1 only inside waitFor.
        filter.filter("Eid")
        TestSupport.waitFor { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("Eid greetings"), list.texts(R.id.newsTitle))
    }

    @Test
    fun statusNotTrueShowsNoNews() {
        // A status of the string "false" must count as no news, shown both in the empty view and
        // as a toast.
        val server = OneAnswerServer(200, """{"status":"false","message":"No data found"}""")
        try {
            val noData = open().findViewById<TextView>(R.id.noDataFound)
            TestSupport.waitFor { noData.visibility == View.VISIBLE }
            assertEquals("No news available", noData.text.toString())
            assertEquals("No news available", ShadowToast.getTextOfLatestToast())
        } finally {
            server.stop()
        }
    }

    @Test
    fun offlineShowsNoInternetWithoutRequest() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the screen treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val server = OneAnswerServer(200, "{}")
        try {
            val activity = open()
            val noData = activity.findViewById<TextView>(R.id.noDataFound)
            // Checked right after open without waiting, so the offline path runs during setup;
            // zero hits on the server shows that no request was made.
            assertEquals(View.VISIBLE, noData.visibility)
            assertEquals("No internet connection available", noData.text.toString())
            assertEquals("No internet connection available", ShadowToast.getTextOfLatestToast())
            assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.progressBar).visibility)
            assertEquals(0, server.hits.get())
        } finally {
            server.stop()
        }
    }
}
