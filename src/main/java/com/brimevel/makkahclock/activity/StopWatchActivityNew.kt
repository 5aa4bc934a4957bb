/*
 * Runs a stopwatch screen on two java.util.Timer threads. One ticks every 10 ms to advance the
 * hundredths and rewrite the digits after the dot. The other ticks every second to advance the
 * whole-second count and rewrite the text before the dot. Both post their view changes through
 * Dispatch.asyncOnMain and share the fractions and hundred counters, which pause keeps and reset
 * clears. The stop button opens a dialog, and a non-blank title there is stored with the current
 * seconds as a Lap row in AppDatabase.
 */
package com.brimevel.makkahclock.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.akexorcist.localizationactivity.ui.LocalizationActivity
import com.google.android.material.textfield.TextInputEditText
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.fragment.secondsToTimeString
import com.brimevel.makkahclock.model.Dispatch
import com.brimevel.makkahclock.model.Language
import com.brimevel.makkahclock.model.PreferenceManager
import com.brimevel.makkahclock.model.database.AppDatabase
import com.brimevel.makkahclock.watch.Lap
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class StopWatchActivityNew : LocalizationActivity() {

    /**
     * Fires once per second to advance fractions; it is null until the first start.
     */
    private var timer: Timer? = null
    /**
     * Fires every 10 ms to advance hundred.
     */
    private var millisTimer: Timer? = null
    /**
     * Is true before the first start, after a pause and after a reset; startTimer uses it to
     * choose between starting and pausing.
     */
    private var isPaused: Boolean = true
    /**
     * Holds the whole seconds elapsed, written from the seconds timer's thread and passed to
     * secondsToTimeString.
     */
    private var fractions = 0
    private var hundred = 0
    private lateinit var buttonStart: Button
    private lateinit var textViewTimer: TextView
    /**
     * lapTitle and lapFractions carry the dialog's result to saveLap.
     */
    private var lapTitle: String = ""
    private var lapFractions: Int = 0
    private lateinit var database: AppDatabase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stop_watch)
        val context = this
        findViewById<RelativeLayout>(R.id.main).setOnTouchListener(object : OnSwipeTouchListener(context) {

            override fun onSwipeRight() {
                // Swiping towards the reading direction's start closes the screen
                if (PreferenceManager.getInstance(this@StopWatchActivityNew).language == Language.ENGLISH) {
                    onBackPressed()
                }
            }

            override fun onSwipeLeft() {
                // This is the mirror of the English case: with Arabic, a left swipe closes the
                // screen and a right swipe does nothing.
                if (PreferenceManager.getInstance(this@StopWatchActivityNew).language == Language.ARABIC) {
                    onBackPressed()
                }
            }
        })
        database = AppDatabase(this)
        findViewById<Toolbar>(R.id.toolbar).setTitleTextAppearance(context, R.style.RobotoBoldTextAppearance)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.stop_watch)
        }
        textViewTimer = findViewById(R.id.textViewTimer)
        buttonStart = findViewById(R.id.buttonStart)
        buttonStart.setOnClickListener { startTimer() }
        findViewById<Button>(R.id.buttonReset).setOnClickListener { resetTimer() }
        findViewById<Button>(R.id.buttonStop).setOnClickListener {
            // The timer keeps running while the dialog is open, and the yes button takes a fresh
            // value, so the saved seconds are those at confirmation.
            lapFractions = fractions
            showAlertToSaveLap()
        }

        findViewById<Button>(R.id.buttonLaps).setOnClickListener {
            // Every stored lap is loaded just to test for emptiness; with no laps the button does
            // nothing.
            if (database.lapDao().all.isNotEmpty()) {
                val intent = Intent(this, LapListActivity::class.java)
                startActivity(intent)
            }
        }
    }


    private fun startTimer() {
        if (isPaused) {
            // New Timer objects are made on each start because a cancelled java.util.Timer cannot
            // be scheduled again.
            millisTimer = Timer()
            millisTimer?.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    updateMillis()
                }
            }, 10, 10)
            timer = Timer()
            // After a resume the first tick waits only for the rest of the second begun before the
            // pause, so it comes as the hundredths wrap to 0.
            timer?.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    runTimedCode()
                }
            }, (100 - hundred) * 10L, 1000)
            buttonStart.text = "Pause"
            isPaused = false
        } else {
            // Pausing keeps fractions and hundred, so a resume continues from them.
            millisTimer?.cancel()
            timer?.cancel()
            buttonStart.text = "Resume"
            isPaused = true
        }
    }

    private fun runTimedCode() {
        // This runs on the Timer thread; only the view update is posted to the main thread.
        ++fractions
        val time = secondsToTimeString(fractions)
        Dispatch.asyncOnMain {
            textViewTimer.text = time
        }
    }

    private fun resetTimer() {
        timer?.cancel()
        millisTimer?.cancel()
        // Both counters are zeroed so the next start begins a full second at hundredths 0.
        fractions = 0
        hundred = 0
        Dispatch.asyncOnMain {
            textViewTimer.text = "00:00:00"
            buttonStart.text = "Start"
        }

        isPaused = true
    }

    private fun updateMillis() {
        // hundred cycles 0..99: it is incremented, and at 100, as a whole second passes, it
        // becomes 0. It is shown with two digits, so 5 appears as ".05".
        hundred++
        if (hundred >= 100) {
            hundred = 0
        }
        // Replace the part after the dot with the current hundredths
        Dispatch.asyncOnMain {
            // Everything before the first dot is kept, so "00:01:05.37" with hundred at 38 becomes
            // "00:01:05.38"; text without a dot, such as "00:00:00", gets ".38" appended.
            val split = textViewTimer.text.split(".")
            textViewTimer.text = split.first() + "." + hundred.toString().padStart(2, '0')
        }
    }

    private fun showAlertToSaveLap() {
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog, null)
        builder.setView(view)
        // The dialog cannot be cancelled, so only the yes or no button closes it.
        builder.setCancelable(false)
        val alertDialog = builder.create()
        alertDialog.show()
        val editText = view.findViewById<TextInputEditText>(R.id.editTextLapTitle)
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // Focus and the keyboard are delayed 100 ms so that they act after the dialog window is
        // shown.
        editText.postDelayed({
            editText.requestFocus()
            imm?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }, 100)
        view.findViewById<View>(R.id.yesButton).setOnClickListener {
            imm?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
            alertDialog.dismiss()
            lapFractions = fractions
            val trim= editText.text.toString().trim()
            // A blank or whitespace-only title saves nothing.
            if (trim.isNotEmpty()){
                lapTitle = trim
                saveLap()
            }

        }
        view.findViewById<View>(R.id.nobutton).setOnClickListener {
            imm?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
            alertDialog.dismiss()
            // The no button discards the captured lap.
            lapFractions = 0
            lapTitle = ""
        }
    }

    private fun saveLap() {
        val size = database.lapDao().all.size
        // The id is the row count plus one, so with 3 stored laps the new lap gets id 4.
        database.lapDao().insert(Lap(id = size + 1, title = lapTitle, fractions = lapFractions, date = Date().time))
    }


    override fun onDestroy() {
        // Both timers would otherwise keep running for a screen that is gone.
        timer?.cancel()
        millisTimer?.cancel()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item, the up arrow included, closes the screen.
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }
}
