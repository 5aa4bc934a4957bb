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

        /** The shown page, title to whether the item is marked as a video. */
        fun shown(): Map<String, Boolean> {
            TestSupport.waitFor { (list.adapter?.itemCount ?: 0) > 0 }
            return list.texts(R.id.image_name).zip(list.rows(R.id.video_icon).map { it.visibility == View.VISIBLE }).toMap()
        }
        /** Scrolls to the last item and flings on, as a user reaching the end of the list. */
        fun scrollToEnd() {
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            TestSupport.waitFor { !list.canScrollVertically(1) }
            list.smoothScrollBy(0, 200)
        }

        assertEquals(mapOf("Kaaba at dawn" to false, "Haram courtyard" to false, "Tawaf" to true, "Clock tower" to false), shown())
        scrollToEnd()
        assertEquals(mapOf("Mount Arafat" to false, "Mina tents" to false, "Adhan at the Haram" to true, "Zamzam well" to false), shown())
        scrollToEnd()
        TestSupport.waitFor { noData.visibility == View.VISIBLE }
        assertEquals("No data found", noData.text.toString())
        assertEquals(0, list.adapter!!.itemCount)
    }
}
