/*
 * Lets the user create a new alarm or edit a stored one (title, date, time and repeat choice),
 * then saves it to the database and schedules it. onCreate reads the intent to pick the mode,
 * wires the listeners, and fills the fields either from the stored alarm or from now plus two
 * minutes. The title watcher, the spinner listener and the date and time pickers each write into
 * the activity's own fields. saveAlarm reads those fields, builds an AlarmModel, removes and
 * reschedules work for it and inserts it. Cancel, the up arrow, swipes and a successful save all
 * leave through onBackPressed, which hides the keyboard first.
 */
package com.brimevel.makkahclock.activity

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import com.akexorcist.localizationactivity.ui.LocalizationActivity
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.model.Language
import com.brimevel.makkahclock.model.PreferenceManager
import com.brimevel.makkahclock.model.alarm.AlarmManager
import com.brimevel.makkahclock.model.alarm.AlarmModel
import com.brimevel.makkahclock.model.alarm.toDate
import com.brimevel.makkahclock.model.alarm.toLong
import com.brimevel.makkahclock.model.database.AppDatabase

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The form state lives in the fields below, and the views only display it, so saving never reads
 * the buttons' labels.
 */
class AddAlarmActivity : LocalizationActivity() {
    /**
     * Null if the system service is not an InputMethodManager; every use goes through ?. so the
     * keyboard calls are then skipped.
     */
    private var imm: InputMethodManager? = null

    /**
     * Opened on first use, which is in onCreate only in edit mode and otherwise at save time.
     */
    private val database: AppDatabase by lazy { AppDatabase(this) }
    /**
     * Set from the intent only when extras exist; at save time it also decides whether the stored
     * alarm's id is reused.
     */
    private var isEditMode = false
    private var alarmTitle: String? = null
    private var repeatPosition = 0 // spinner position is default
    private var repeatMode = Repeats.values()[repeatPosition]
    /**
     * Two-digit day, short month name and four-digit year, with Locale.US so the month name stays
     * English whatever the app language is.
     */
    private var format = "dd MMM yyyy"
    // 12-hour time with AM/PM and two-digit minutes, e.g. 20:40 reads "8:40 PM".
    private var timeFormat = "h:mm a"
    /**
     * Date and time parts as Calendar fields, where month is zero-based (January is 0) and hour
     * runs 0-23. They stay null only if edit mode finds no alarm, and saving needs all five.
     */
    private var alarmDay: Int? = null
    private var alarmMonth: Int? = null
    private var alarmYear: Int? = null
    private var alarmHour: Int? = null
    private var alarmMinute: Int? = null

    private lateinit var editText: EditText
    private lateinit var spinner: Spinner
    /**
     * Listeners are attached before the fields are filled, so the setText on the title in edit
     * mode runs the watcher and updates alarmTitle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_alarm)
        imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val activity = this
        toolbar.setTitleTextAppearance(activity, R.style.RobotoBoldTextAppearance)
        setSupportActionBar(toolbar)

        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        ab?.setTitle(R.string.add_alarm)

        // Swiping right goes back in English and swiping left goes back in Arabic; in any other
        // language neither swipe does anything.
        findViewById<LinearLayout>(R.id.main)
            .setOnTouchListener(object : OnSwipeTouchListener(activity) {
                override fun onSwipeRight() {
                    if (PreferenceManager.getInstance(this@AddAlarmActivity).language == Language.ENGLISH) {
                        onBackPressed()
                    }
                }

                override fun onSwipeLeft() {
                    if (PreferenceManager.getInstance(this@AddAlarmActivity).language == Language.ARABIC) {
                        onBackPressed()
                    }
                }
            })

        // The same rule is attached to the scroll view, so swipes over the scrolling content also
        // go back.
        findViewById<ScrollView>(R.id.scrollView)
            .setOnTouchListener(object : OnSwipeTouchListener(activity) {
                override fun onSwipeRight() {
                    if (PreferenceManager.getInstance(this@AddAlarmActivity).language == Language.ENGLISH) {
                        onBackPressed()
                    }
                }

                override fun onSwipeLeft() {
                    if (PreferenceManager.getInstance(this@AddAlarmActivity).language == Language.ARABIC) {
                        onBackPressed()
                    }
                }
            })

        var alarm: AlarmModel? = null
        // Without extras the screen stays in add mode; a missing id reads as -1.
        if (intent.extras != null) {
            isEditMode = intent.getBooleanExtra("is_edit_mode", false)
            val alarmId = intent.getIntExtra("alarm_id", -1)

            if (isEditMode) {
                // May give null, and then the fill below is skipped and the date and time fields
                // stay null.
                alarm = database.alarmDao().loadById(alarmId)
            }
        }

        findViewById<Button>(R.id.buttonSave).setOnClickListener {
            imm?.showSoftInput(
                editText,
                InputMethodManager.SHOW_IMPLICIT
            )
            saveAlarm()
        }
        findViewById<Button>(R.id.buttonCancel).setOnClickListener {
            onBackPressed()
        }

        // editText is assigned here, after the listeners above that use it; they only reach it
        // once the user acts.
        editText = findViewById(R.id.editTextTitle)
        editText.addTextChangedListener(alarmTitleChangeListener)

        spinner = findViewById(R.id.spinner)
        spinner.onItemSelectedListener = spinnerSelectedItemListener

        if (isEditMode) {
            alarm?.let { alarmModel ->
                repeatPosition = alarmModel.repeatMode
                alarmTitle = alarmModel.title

                editText.setText(alarmModel.title)

                // The stored Long is turned back into a Date, and both labels are formatted from
                // this same calendar.
                val calendar = Calendar.getInstance()
                calendar.time = alarmModel.date.toDate()

                // HOUR_OF_DAY (0-23) is what gets stored; the label shows it in 12-hour form.
                alarmHour = calendar.get(Calendar.HOUR_OF_DAY)
                alarmMinute = calendar.get(Calendar.MINUTE)
                alarmDay = calendar.get(Calendar.DAY_OF_MONTH)
                alarmMonth = calendar.get(Calendar.MONTH)
                alarmYear = calendar.get(Calendar.YEAR)

                val btnTime: Button = findViewById(R.id.buttonTime)
                btnTime.text = "Time: ${SimpleDateFormat(timeFormat, Locale.US).format(calendar.time)}"

                val sdf = SimpleDateFormat(format, Locale.US)
                val sdfDate = sdf.format(calendar.time)
                val btnDate: Button = findViewById(R.id.buttonDate)
                btnDate.text = "Date: $sdfDate"

                // repeatPosition is already set above, so a save uses it even before the spinner's
                // listener reports the selection.
                spinner.setSelection(repeatPosition)
            }
        } else {
            // A new alarm defaults to two minutes from now: at 23:59 that gives 00:01, and day,
            // month and year are read from the same calendar, so the date moves to the next day as
            // well.
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.MINUTE, 2)

            alarmHour = calendar.get(Calendar.HOUR_OF_DAY)
            alarmMinute = calendar.get(Calendar.MINUTE)
            alarmDay = calendar.get(Calendar.DAY_OF_MONTH)
            alarmMonth = calendar.get(Calendar.MONTH)
            alarmYear = calendar.get(Calendar.YEAR)

            val btnTime: Button = findViewById(R.id.buttonTime)
            btnTime.text = "Time: ${SimpleDateFormat(timeFormat, Locale.US).format(calendar.time)}"

            val sdf = SimpleDateFormat(format, Locale.US)
            val sdfDate = sdf.format(calendar.time)
            val btnDate: Button = findViewById(R.id.buttonDate)
            btnDate.text = "Date: $sdfDate"
        }
    }

    /**
     * Built at construction, but it only touches editText when the text changes, which is after
     * onCreate assigns it. afterTextChanged copies the whole text, so alarmTitle mirrors the
     * field, including the edit-mode setText.
     */
    private val alarmTitleChangeListener: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            alarmTitle = editText.text.toString()
        }
    }

    private val spinnerSelectedItemListener: AdapterView.OnItemSelectedListener =
        object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parentView: AdapterView<*>?,
                selectedItemView: View?,
                position: Int,
                id: Long
            ) {
                // Kept as the raw spinner index and saved as repeatMode unchanged.
                repeatPosition = position
            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {
            }
        }

    /**
     * Saves only when the title is non-empty and all five date and time parts are set. If a part
     * is missing, it returns with no dialog and the screen stays open.
     */
    private fun saveAlarm() {
        val title = alarmTitle
        // In add mode the title stays null until the user types; clearing the text afterwards
        // leaves "", which is rejected too.
        if (title.isNullOrEmpty()) {
            showDialogValueIsEmpty("title")
            return
        }

        val minute = alarmMinute
        val hour = alarmHour
        val day = alarmDay
        val month = alarmMonth
        val year = alarmYear

        if (minute != null && hour != null && day != null && month != null && year != null) {
            // Minute through year are overwritten and the current seconds and milliseconds are
            // cleared, so saving at 10:00:37 with a 10:05 alarm stores 10:05:00.
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            calendar.set(Calendar.MINUTE, minute)
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.DAY_OF_MONTH, day)
            calendar.set(Calendar.MONTH, month)
            calendar.set(Calendar.YEAR, year)

            val date = calendar.time

            // An id of 0 lets the database number a new alarm, so it cannot take a kept alarm's row.
            val newAlarm = AlarmModel(
                0,
                title = title,
                repeatMode = repeatPosition,
                date = date.toLong(),
                isOn = true,
                isScheduled = true
            )
            // In edit mode the alarm keeps its id and stringID, so its row and its work are replaced.
            if (isEditMode) database.alarmDao().loadById(intent.getIntExtra("alarm_id", -1))?.let { newAlarm.id = it.id; newAlarm.stringID = it.stringID }

            // Called with the same stringID that runWorker then gets; in edit mode that is the
            // stored alarm's stringID copied above.
            AlarmManager.shared.deleteWorker(newAlarm.stringID)
            AlarmManager.shared.runWorker(newAlarm)

            // The row is written after scheduling, and every saved alarm is stored switched on and
            // scheduled.
            database.alarmDao().insert(newAlarm)
            database.alarmDao().getAll()

            // Leaves through onBackPressed, which also hides the keyboard the save button asked to
            // show.
            onBackPressed()
        }
    }

    /**
     * titleItem names the empty field in the message, giving "Missing field title".
     */
    private fun showDialogValueIsEmpty(titleItem: String) {
        val alertDialog = AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
        alertDialog
            .setTitle("Add Alarm")
            .setMessage("Missing field $titleItem")
            .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
            .setIcon(R.drawable.ic_launcher_foreground)
            .show()
    }

    /**
     * Fills any null date part with today, but the picker always opens on today's date, not the
     * stored one. Only a confirmed choice overwrites day, month and year and relabels the button;
     * cancelling keeps the old values.
     */
    fun onDateClick(view: View) {
        val myCalendar = Calendar.getInstance()
        if (alarmDay == null) {
            alarmDay = myCalendar.get(Calendar.DAY_OF_MONTH)
        }
        if (alarmMonth == null) {
            alarmMonth = myCalendar.get(Calendar.MONTH)
        }
        if (alarmYear == null) {
            alarmYear = myCalendar.get(Calendar.YEAR)
        }

        val dateSetListener =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                myCalendar[Calendar.YEAR] = year
                // monthOfYear is zero-based like Calendar.MONTH, so it is stored without
                // adjustment.
                myCalendar[Calendar.MONTH] = monthOfYear
                myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                alarmDay = myCalendar[Calendar.DAY_OF_MONTH]
                alarmMonth = myCalendar[Calendar.MONTH]
                alarmYear = myCalendar[Calendar.YEAR]

                val sdf = SimpleDateFormat(format, Locale.US)

                val sdfDate = sdf.format(myCalendar.time)
                val btnDate: Button = findViewById(R.id.buttonDate)
                btnDate.text = "Date: $sdfDate"
            }
        DatePickerDialog(
            this, dateSetListener, myCalendar[Calendar.YEAR],
            myCalendar[Calendar.MONTH],
            myCalendar[Calendar.DAY_OF_MONTH]
        )
            .show()
    }

    /**
     * Works like onDateClick for the time: null parts get now plus two minutes, the same default
     * as add mode. The dialog opens at that time rather than at the stored one.
     */
    fun onTimeClick(view: View) {
        val myCalendar = Calendar.getInstance()
        myCalendar.add(Calendar.MINUTE, 2)
        val hour = myCalendar[Calendar.HOUR_OF_DAY]
        val minute = myCalendar[Calendar.MINUTE]
        if (alarmHour == null) {
            alarmHour = hour
        }
        if (alarmMinute == null) {
            alarmMinute = minute
        }

        // Create a new OnTimeSetListener instance. This listener will be invoked when user click ok button in TimePickerDialog.
        val onTimeSetListener =
            TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
                alarmHour = hourOfDay
                alarmMinute = minute

                // hourOfDay arrives as 0-23 even in the 12-hour dialog.
                myCalendar[Calendar.HOUR_OF_DAY] = hourOfDay
                myCalendar[Calendar.MINUTE] = minute
                val btnTime: Button = findViewById(R.id.buttonTime)
                btnTime.setText("Time: ${SimpleDateFormat(timeFormat, Locale.US).format(myCalendar.time)}")
            }
        // false selects the 12-hour layout, matching the h:mm a label.
        val timePickerDialog = TimePickerDialog(
            this, onTimeSetListener, hour,
            minute,
            false
        )
        timePickerDialog.show()
    }

    /**
     * The up arrow enabled in onCreate is routed through onBackPressed, so the keyboard is hidden
     * on that path too.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Uses the title field's window token, so onCreate must have assigned editText before this
        // runs.
        imm?.hideSoftInputFromWindow(editText.windowToken, 0)
        super.onBackPressed()
    }
}
