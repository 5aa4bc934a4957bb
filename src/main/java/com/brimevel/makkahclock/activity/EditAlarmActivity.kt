/*
 * Edits one alarm: it loads the alarm from the launching intent, shows its fields, and writes
 * every edit straight into that Alarm object. The date and time pickers and the week-day picker
 * are built on demand through the activity's managed-dialog calls, and they are seeded from the
 * cached year, month, day, hour and minute fields. The date button opens a single-date picker when
 * occurrence is 0 and a week-day picker when it is 1. Done cancels the old scheduled work,
 * schedules new work if the alarm is enabled, and returns the alarm in the result intent.
 */
package com.brimevel.makkahclock.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.akexorcist.localizationactivity.ui.LocalizationActivity
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.model.Language
import com.brimevel.makkahclock.model.PreferenceManager
import com.brimevel.makkahclock.model.alarm.Alarm
import com.brimevel.makkahclock.model.alarm.AlarmManager
import com.brimevel.makkahclock.model.alarm.DateTime

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.ArrayList

/**
 * A right swipe goes back when the language is English and a left swipe does so when it is Arabic,
 * so the back gesture follows the reading direction.
 */
class EditAlarmActivity : LocalizationActivity() {

    private var calendar = GregorianCalendar()
    /**
     * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog; they must stay
     * distinct.
     */
    private val dateDialogID = 0
    private val timeDialogID = 1
    private val daysDialogID = 2
    /**
     * These fields cache the parts of alarm.date so the pickers can open on the current value;
     * each picker callback changes only its own parts and keeps the others.
     */
    private var alarmYear = 0
    private var alarmMonth = 0
    private var alarmDay = 0
    private var alarmHour = 0
    private var alarmMinute = 0
    private lateinit var editText: EditText
    private lateinit var dateButton: Button
    private lateinit var timeButton: Button
    private lateinit var alarm: Alarm
    private lateinit var dateTime: DateTime

    private val mDateSetListener = object : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
            alarmYear = year
            alarmMonth = monthOfYear
            alarmDay = dayOfMonth

            // The calendar is rebuilt from all five cached parts, so seconds and milliseconds
            // become zero. For example, day 5 of month index 2 with a stored 7:30 gives that day
            // at 07:30:00.000 in the default time zone. Month is 0-based in both the picker and
            // Calendar, so no shift is needed.
            calendar = GregorianCalendar(alarmYear, alarmMonth, alarmDay, alarmHour, alarmMinute)
            alarm.date = calendar.timeInMillis
            updateButtons()
        }
    }

    private val mTimeSetListener = object : TimePickerDialog.OnTimeSetListener {
        override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
            alarmHour = hourOfDay
            alarmMinute = minute

            calendar = GregorianCalendar(alarmYear, alarmMonth, alarmDay, alarmHour, alarmMinute)
            alarm.date = calendar.timeInMillis
            updateButtons()
        }
    }

    private val titleChangedListener = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            // This reads the field's text rather than s, but both hold the same content after a
            // change.
            alarm.title = editText.text.toString()
        }
    }

    private val spinnerSelectedItemListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // The spinner position is stored as the occurrence code, so the order of the occurence
            // string array decides what 0 and 1 mean.
            alarm.occurence = position
            updateButtons()
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }

    private val onCheckedChangeListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            alarm.enabled = isChecked
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ScrollView gets the swipe listener so the gesture works anywhere over the form.
        setContentView(R.layout.edit)

        findViewById<ScrollView>(R.id.scrollView).setOnTouchListener(
            object : OnSwipeTouchListener(this) {
                override fun onSwipeRight() {
                    if (PreferenceManager.getInstance(this@EditAlarmActivity).language == Language.ENGLISH) {
                        onBackPressed()
                    }
                }

                override fun onSwipeLeft() {
                    if (PreferenceManager.getInstance(this@EditAlarmActivity).language == Language.ARABIC) {
                        onBackPressed()
                    }
                }
            }
        )

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitleTextAppearance(this, R.style.RobotoBoldTextAppearance)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setTitle(R.string.add_alarm)
        }

        title = getString(R.string.add_alarm)

        editText = findViewById(R.id.title)
        val checkBox = findViewById<CheckBox>(R.id.alarm_checkbox)
        val spinner = findViewById<Spinner>(R.id.occurence_spinner)
        dateButton = findViewById(R.id.date_button)
        timeButton = findViewById(R.id.time_button)

        alarm = Alarm(this)
        alarm.fromIntent(intent)
        // The alarm must be loaded from the intent before any view is filled or any listener is
        // attached, because every listener writes into it.
        dateTime = DateTime(this)

        // Setup title edittext
        editText.setText(alarm.title)
        // The watcher is attached after setText so filling the field does not write back into the
        // alarm.
        editText.addTextChangedListener(titleChangedListener)

        // Setup spinner
        val items = resources.getStringArray(R.array.occurence)
        val spinnerArrayAdapter = ArrayAdapter<String>(
            this,
            R.layout.spinner_list,
            items.asArrayList()
        )
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = spinnerArrayAdapter
        spinner.setSelection(alarm.occurence)
        spinner.onItemSelectedListener = spinnerSelectedItemListener

        // Setup alarm checkbox
        checkBox.isChecked = alarm.enabled
        // The listener is attached after the initial check state is set, so setting it does not
        // fire a change.
        checkBox.setOnCheckedChangeListener(onCheckedChangeListener)

        // Set calendar with alarm date
        calendar.timeInMillis = alarm.date
        // These fields are filled from alarm.date, which the alarm takes from the intent, so the
        // first picker shows the stored moment.
        alarmYear = calendar.get(Calendar.YEAR)
        alarmMonth = calendar.get(Calendar.MONTH)
        alarmDay = calendar.get(Calendar.DAY_OF_MONTH)
        alarmHour = calendar.get(Calendar.HOUR_OF_DAY)
        alarmMinute = calendar.get(Calendar.MINUTE)

        updateButtons()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Managed dialogs are created once per id and reused, so onPrepareDialog refreshes the date
     * and time pickers before each show. The days dialog gets no refresh there.
     */
    override fun onCreateDialog(id: Int): Dialog? {
        return when {
            dateDialogID == id -> DatePickerDialog(
                this, mDateSetListener, alarmYear, alarmMonth, alarmDay
            )
            timeDialogID == id -> TimePickerDialog(
                this, mTimeSetListener, alarmHour, alarmMinute, dateTime.is24hClock()
            )
            daysDialogID == id -> DaysPickerDialog()
            else -> null
        }
    }

    override fun onPrepareDialog(id: Int, dialog: Dialog) {
        if (dateDialogID == id) {
            (dialog as DatePickerDialog).updateDate(alarmYear, alarmMonth, alarmDay)
        } else if (timeDialogID == id) {
            (dialog as TimePickerDialog).updateTime(alarmHour, alarmMinute)
        }
    }

    /**
     * Only occurrence values 0 and 1 open a picker; any other value leaves the date button inert.
     */
    fun onDateClick(view: View?) {
        if (alarm.occurence == 0) {
            showDialog(dateDialogID)
        } else if (1 == alarm.occurence) {
            showDialog(daysDialogID)
        }
    }

    fun onTimeClick(view: View?) {
        showDialog(timeDialogID)
    }

    fun onDoneClick(view: View?) {
        val title = alarm.title
        when {
            // An empty title keeps the user on the screen with a toast; nothing is scheduled or
            // returned.
            title.isEmpty() -> Toast.makeText(
                this, R.string.add_alarm_title, Toast.LENGTH_SHORT
            ).show()
            else -> {
                // Occurrence 1 (the week-day mode) asks the worker to schedule from now.
                val fromNow = alarm.occurence == 1

                val date = Calendar.getInstance().apply {
                    timeInMillis = alarm.date
                }
                // The work is named by the title, so the work under the title the editor opened
                // with is cancelled first; a disabled alarm gets no new work.
                AlarmManager.shared.deleteWorker(intent.getStringExtra("alarm_title") ?: alarm.title)
                if (alarm.enabled) AlarmManager.shared.runWorker(date.time, alarm.title, fromNow)

                // The caller receives the edited alarm through toIntent and RESULT_OK;
                // onCancelClick returns no data.
                val data = Intent()
                alarm.toIntent(data)
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    fun onCancelClick(view: View?) {
        setResult(Activity.RESULT_CANCELED, null)
        finish()
    }

    /**
     * Occurrence 0 shows a formatted date and 1 shows the chosen week days; any other value leaves
     * the date button text unchanged. The time text is always refreshed.
     */
    private fun updateButtons() {
        when {
            alarm.occurence == 0 ->
                dateButton.text = dateTime.formatDate(alarm)
            1 == alarm.occurence ->
                dateButton.text = dateTime.formatDays(alarm)
        }

        timeButton.text = dateTime.formatTime(alarm)
    }

    private fun DaysPickerDialog(): Dialog {
        // The dialog ticks edit this array in place, and OK passes that same array to setDays, so
        // the alarm changes only on OK.
        val days = dateTime.getDays(alarm)

        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(R.string.week_days)
        alertDialogBuilder.setMultiChoiceItems(
            dateTime.fullDayNames,
            days,
            object : DialogInterface.OnMultiChoiceClickListener {
                override fun onClick(
                    dialog: DialogInterface?,
                    which: Int,
                    isChecked: Boolean
                ) {
                }
            })

        alertDialogBuilder.setPositiveButton(
            R.string.OK,
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    dateTime.setDays(alarm, days)
                    updateButtons()
                }
            })

        // Cancel stores nothing and drops the dialog, so ticks already written into days are not
        // shown or saved again; the next showDialog builds it anew from the alarm.
        alertDialogBuilder.setNegativeButton(
            R.string.Cancel,
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    removeDialog(daysDialogID)
                }
            })
        return alertDialogBuilder.create()
    }

    /**
     * Returns d1 minus d2 in milliseconds, which is positive when d1 is later. For example, 5000
     * ms against 2000 ms gives 3000.
     */
    private fun getDifferenceInMillis(d1: Date, d2: Date): Long {
        return d1.time - d2.time
    }
}

/**
 * Copies the array into a new mutable list in the same order, and an empty array gives an empty
 * list. The spinner adapter takes this list.
 */
internal fun Array<String>.asArrayList(): ArrayList<String> {
    val arrayList = arrayListOf<String>()
    this.forEach {
        arrayList.add(it)
    }
    return arrayList
}
