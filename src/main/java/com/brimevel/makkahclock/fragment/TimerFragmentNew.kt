/*
 * Shows a countdown screen driven by the shared TimerManager, which holds all of the timing state.
 * The fragment registers itself as the manager's delegate when its view is created, and clears
 * that link when the view is destroyed. Button taps and the duration picker call into the manager.
 * The manager calls back through the delegate methods, and each callback moves its view work onto
 * the main thread. Because the manager outlives any view, a new view first redraws the play icon
 * and countdown text from the manager's current state.
 */
package com.brimevel.makkahclock.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.codetroopers.betterpickers.hmspicker.HmsPickerBuilder
import com.codetroopers.betterpickers.hmspicker.HmsPickerDialogFragment
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.activity.OnSwipeTouchListener
import com.brimevel.makkahclock.model.Dispatch
import com.brimevel.makkahclock.model.Language
import com.brimevel.makkahclock.model.PreferenceManager

import kotlin.math.roundToInt

class TimerFragmentNew : Fragment(),  HmsPickerDialogFragment.HmsPickerDialogHandlerV2, TimerManagerDelegate{

    private val TAG = "TimerBroadcastReceiver"
    /**
     * Every fragment instance uses this same manager, so a countdown keeps running when the
     * fragment or its view is created again.
     */
    private val timer = TimerManager.shared

    companion object {
        fun newInstance(): TimerFragmentNew {
            return TimerFragmentNew()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_timer, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The manager reports to one delegate at a time, so this replaces whichever view was
        // registered before.
        timer.delegate = this

        if (timer.isTimerRunning) {
            requireView().findViewById<ImageButton>(R.id.playButton).setImageResource(android.R.drawable.ic_media_pause)
        } else {
            requireView().findViewById<ImageButton>(R.id.playButton).setImageResource(android.R.drawable.ic_media_play)
        }

        requireView().findViewById<TextView>(R.id.text_view_countdown)?.let {
            it.text = secondsToTimeString(timer.fractions)
        }

        requireView().findViewById<ProgressBar>(R.id.progressBarCircle)?.let {
            // The bar starts full here; while a countdown runs, the manager's next tick replaces
            // this with the remaining share.
            it.max = 100
            it.progress = 100
        }

        // Swiping back depends on the reading direction of the chosen language
        context?.let {
            requireView().findViewById<RelativeLayout>(R.id.main).setOnTouchListener(object :
                OnSwipeTouchListener(
                    it
                ) {
                override fun onSwipeRight() {
                    // The language is read on every swipe, so a changed setting applies without
                    // attaching the listener again; languages other than these two never swipe
                    // back.
                    if (PreferenceManager.getInstance(it).language == Language.ENGLISH) {
                        activity?.onBackPressed()
                    }
                }

                override fun onSwipeLeft() {
                    if (PreferenceManager.getInstance(it).language == Language.ARABIC) {
                        activity?.onBackPressed()
                    }
                }
            })
        }

        requireView().findViewById<ImageButton>(R.id.playButton).setOnClickListener {
            // Toggles between start and stop; the icon changes only when the manager calls back
            // through the delegate.
            timer.runTimer()
        }

        requireView().findViewById<ImageButton>(R.id.resetButton).setOnClickListener {
            timer.resetTimer()
        }

        requireView().findViewById<ImageButton>(R.id.editTime).setOnClickListener {
            openTimePicker()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The shared manager outlives this view, so it stops reporting to it.
        if (timer.delegate == this) timer.delegate = null
    }

    private fun openTimePicker() {
        val hmsPickerBuilder = HmsPickerBuilder()
            .setFragmentManager(fragmentManager)
            .setStyleResId(R.style.BetterPickersDialogFragment)
            .setTargetFragment(this)
        hmsPickerBuilder.show()
    }

    override fun onDialogHmsSet(reference: Int, isNegative: Boolean, hours: Int, minutes: Int, seconds: Int) {
        // Converts the picked time to whole seconds, e.g. 1 h 2 min 3 s gives 3600 + 120 + 3 =
        // 3723.
        val sum = hours * 60 * 60 + minutes * 60 + seconds
        timer.fractions = sum
        timer.totalSeconds = sum
        // Reset stops any running countdown and copies totalSeconds into fractions, so a picked
        // time always starts from its full length.
        timer.resetTimer()
        timer.startTimer()
    }

    override fun startTimer(fractions: String) {
        // Timer callbacks run on java.util.Timer threads, not the UI thread, so views are only
        // touched inside Dispatch.asyncOnMain, and only while this fragment still has its view.
        Dispatch.asyncOnMain {
            // A callback can arrive after onDestroyView, when requireView would throw, so it is
            // dropped then.
            if (view == null) return@asyncOnMain
            requireView().findViewById<TextView>(R.id.text_view_countdown)?.let {
                it.text = fractions
            }
            requireView().findViewById<ImageButton>(R.id.playButton).setImageResource(android.R.drawable.ic_media_pause)
        }
    }

    override fun stopTimer() {
        Dispatch.asyncOnMain {
            if (view == null) return@asyncOnMain
            requireView().findViewById<ImageButton>(R.id.playButton).setImageResource(android.R.drawable.ic_media_play)
        }
    }

    override fun resetTimer(seconds: String, percentage: Int) {
        Dispatch.asyncOnMain {
            if (view == null) return@asyncOnMain
            requireView().findViewById<TextView>(R.id.text_view_countdown)?.let {
                it.text = seconds
            }
            requireView().findViewById<ProgressBar>(R.id.progressBarCircle).also {
                it.max = 100
            }
            requireView().findViewById<ProgressBar>(R.id.progressBarCircle).also {
                it.progress = 100
            }
        }
    }

    override fun runTimedCode(time: String, percentage: Float) {
        Dispatch.asyncOnMain {
            if (view == null) return@asyncOnMain
            requireView().findViewById<TextView>(R.id.text_view_countdown)?.let {
                it.text = time
            }
            requireView().findViewById<ProgressBar>(R.id.progressBarCircle)?.let {
                // Rounds the manager's share, e.g. 75f becomes 75, on the bar's scale of 0 to 100.
                it.progress = percentage.roundToInt()
            }
        }
    }

    override fun updateMillis(hundred: Int) {
        Dispatch.asyncOnMain {
            if (view == null) return@asyncOnMain
            requireView().findViewById<TextView>(R.id.text_view_countdown)?.let {
                // Keeps the text before its first dot and appends the hundredths count, so "A.42"
                // with hundred 41 becomes "A.41"; text without a dot just gains the suffix.
                val text = it.text.split(".").first()
                val finalNewText = "$text.$hundred"
                requireView().findViewById<TextView>(R.id.text_view_countdown).text = finalNewText
            }
        }
    }
}
