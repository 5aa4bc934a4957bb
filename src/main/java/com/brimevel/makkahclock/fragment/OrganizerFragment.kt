/*
 * Builds a menu screen whose icons open the timer, stopwatch, Qibla and alarm activities, plus a
 * button that opens settings. onCreateView inflates the layout, keeps it in mView and passes it to
 * initialize, which sets the labels and the four click listeners. onViewCreated then wires the
 * settings button on the view that onCreateView returned. Each tap starts an activity through an
 * explicit Intent, with no extras and no result expected.
 */
package com.brimevel.makkahclock.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.activity.AlarmActivity
import com.brimevel.makkahclock.activity.CountDown
import com.brimevel.makkahclock.activity.QiblaActivity
import com.brimevel.makkahclock.activity.SettingsActivity
import com.brimevel.makkahclock.activity.StopWatchActivityNew

class OrganizerFragment : Fragment() {
    /**
     * Holds the inflated root so that one instance can be passed to initialize and also returned
     * from onCreateView.
     */
    private lateinit var mView: View

    companion object {
        fun newInstance(): OrganizerFragment {
            return OrganizerFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        mView = inflater.inflate(R.layout.fragment_organizer, container, false)
        initialize(mView)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireView() works here because onCreateView has already returned a non-null view.
        val btnSettings = requireView().findViewById<Button>(R.id.btnSettings)
        btnSettings.setOnClickListener {
            startActivity(Intent(requireContext(), SettingsActivity::class.java))
        }
    }

    /**
     * rootView is always mView, passed in from onCreateView, so the non-null assertion does not
     * throw on that path.
     */
    private fun initialize(rootView: View?) {
        val timer = rootView!!.findViewById<ImageView>(R.id.timerIcon)
        val stopWatch = rootView.findViewById<ImageView>(R.id.stopWatchIcon)
        val qiblaFinder = rootView.findViewById<ImageView>(R.id.qiblaIcon)
        val alarm = rootView.findViewById<ImageView>(R.id.alarmIcon)
        val timerTxt = rootView.findViewById<TextView>(R.id.timerTxt)
        val stopWatchTxt = rootView.findViewById<TextView>(R.id.stopWatch)
        val qiblaTxt = rootView.findViewById<TextView>(R.id.qiblaTxt)
        // The alarm label uses the id textView3, unlike the other three labels, whose ids follow
        // their icons.
        val alarmTxt = rootView.findViewById<TextView>(R.id.textView3)

        // Labels are set from string resources at runtime, so they follow the current locale.
        timerTxt.text = requireContext().getString(R.string.timer)
        stopWatchTxt.text = requireContext().getString(R.string.stop_watch)
        qiblaTxt.text = requireContext().getString(R.string.qibla)
        alarmTxt.text = requireContext().getString(R.string.Alarm)

        timer.setOnClickListener {
            val i = Intent(requireContext(), CountDown::class.java)
            startActivity(i)
        }

        stopWatch.setOnClickListener {
            val i = Intent(requireContext(), StopWatchActivityNew::class.java)
            startActivity(i)
        }

        qiblaFinder.setOnClickListener {
            val i = Intent(requireContext(), QiblaActivity::class.java)
            startActivity(i)
        }

        alarm.setOnClickListener {
            val i = Intent(requireContext(), AlarmActivity::class.java)
            startActivity(i)
        }
    }
}
