/*
 * Opens HadithAndQuotesActivity under Robolectric and reads the lists its two ViewPager2 tabs
 * show. Tab 0 holds the hadith and tab 1 holds the quotes. The page helper selects a tab and waits
 * until that tab's fragment has a view. The listed helper then waits until the fragment's adapter
 * has rows before reading them. The failure tests start a one-answer server, or aim the app at a
 * closed port, and then check the toast and the noDataFound text. The finally blocks stop each
 * server even when an assertion fails.
 */
package com.brimevel.makkahclock.daily

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.TestSupport
import com.brimevel.makkahclock.activity.HadithAndQuotesActivity
import com.brimevel.makkahclock.helper.App
import com.brimevel.makkahclock.model.Language
import com.brimevel.makkahclock.model.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HadithAndQuotesTest {

    private lateinit var app: App

    @Before
    fun setUp() {
        // Each test starts from a fresh App, so a language set by one test does not carry into the
        // next.
        app = TestSupport.freshApp()
    }

    private fun open() = Robolectric.buildActivity(HadithAndQuotesActivity::class.java).setup().get()

    /** The page of tab [tab], once its fragment's view is there. */
    private fun page(activity: HadithAndQuotesActivity, tab: Int): View {
        // Setting currentItem is what makes ViewPager2 create the tab's fragment, so the tag
        // lookup below can find it.
        activity.findViewById<ViewPager2>(R.id.view_pager).currentItem = tab
        var view: View? = null
        // "f" followed by the position is the tag that ViewPager2's fragment adapter gives its
        // fragments when item ids equal positions. The lookup returns null until that fragment is
        // created.
        TestSupport.waitFor { view = activity.supportFragmentManager.findFragmentByTag("f$tab")?.view; view != null }
        return view!!
    }

    private fun listed(page: View): List<String> {
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        // The rows arrive after the screen opens, so reading before the item count turns nonzero
        // would return an empty list.
        TestSupport.waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        return list.texts(R.id.quo_txt)
    }

    @Test
    fun hadithTabListsNewestFirstAndQuotesTabListsQuotes() {
        val activity = open()
        assertEquals(listOf("Your smile for your brother is charity.",
            "The best of you are those who learn the Quran and teach it.",
            "Actions are judged by intentions."), listed(page(activity, 0)))
        assertEquals(listOf("Time is like a sword.", "Knowledge is light.", "Patience is the key to relief."),
            listed(page(activity, 1)))
    }

    @Test
    fun hadithIsInArabicWhenTheLanguageIsArabic() {
        PreferenceManager.getInstance(app).language = Language.ARABIC
        // The language must be stored before open(), because the screen reads it when it is
        // created; only the first row is compared.
        assertEquals("تبسمك في وجه أخيك صدقة", listed(page(open(), 0)).first())
    }

    @Test
    fun serverErrorShowsItsMessageAndNoData() {
        // The body carries status "false" and a message alongside HTTP 500, and the toast is
        // expected to show that message rather than a fixed text.
        val server = OneAnswerServer(500, """{"status":"false","message":"Service paused"}""")
        try {
            val noData = page(open(), 0).findViewById<TextView>(R.id.noDataFound)
            TestSupport.waitFor { noData.visibility == View.VISIBLE }
            assertEquals("Service paused", ShadowToast.getTextOfLatestToast())
            assertEquals("No data found", noData.text.toString())
        } finally {
            server.stop()
        }
    }

    @Test
    fun answerWithoutQuotesShowsNoData() {
        // A 200 answer whose body says status "false" must still leave the quotes tab with no
        // data.
        val server = OneAnswerServer(200, """{"status":"false","message":"No data found"}""")
        try {
            val noData = page(open(), 1).findViewById<TextView>(R.id.noDataFound)
            TestSupport.waitFor { noData.visibility == View.VISIBLE }
            assertEquals("No data found", noData.text.toString())
        } finally {
            server.stop()
        }
    }

    @Test
    fun noServerShowsNoInternetAndNoData() {
        pointAtClosedPort()
        val noData = page(open(), 1).findViewById<TextView>(R.id.noDataFound)
        // A refused connection takes longer to report than a server answer, so this wait gets a
        // larger limit.
        TestSupport.waitFor(30_000) { noData.visibility == View.VISIBLE }
        assertEquals("No internet connection available", ShadowToast.getTextOfLatestToast())
        assertEquals("No data found", noData.text.toString())
    }
}
