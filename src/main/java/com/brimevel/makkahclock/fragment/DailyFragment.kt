/*
 * Shows the daily screen and turns its three icons and its settings button into launchers. Each
 * click starts a separate activity (quotes and hadith, gallery, events, settings) with a plain
 * explicit intent that carries no extras. The layout is inflated in onCreateView, and the
 * listeners are wired in onViewCreated because requireView throws until the view exists.
 */
package com.brimevel.makkahclock.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.activity.EventsActivity
import com.brimevel.makkahclock.activity.GalleryActivity
import com.brimevel.makkahclock.activity.HadithAndQuotesActivity
import com.brimevel.makkahclock.activity.SettingsActivity

class DailyFragment : Fragment() {

    companion object {
        /**
         * Factory with no arguments; the fragment reads no bundle, so this is the same as calling
         * the constructor.
         */
        fun newInstance() = DailyFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_daily, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.quoteIcon).setOnClickListener {

            startActivity(Intent(requireContext(),HadithAndQuotesActivity::class.java))
        }
        requireView().findViewById<ImageView>(R.id.galleryIcon).setOnClickListener {

            startActivity(Intent(requireContext(),GalleryActivity::class.java))
        }
        requireView().findViewById<ImageView>(R.id.eventsIcon).setOnClickListener {

            startActivity(Intent(requireContext(),EventsActivity::class.java))
        }
        requireView().findViewById<Button>(R.id.btnSettings).setOnClickListener {

            startActivity(Intent(requireContext(),SettingsActivity::class.java))
        }
    }

}
