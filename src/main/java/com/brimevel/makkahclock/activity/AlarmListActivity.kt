/*
 * Shows alarms through an AlarmListAdapter in a ListView and hands creation and editing to
 * EditAlarmActivity, which it starts for a result. An alarm is passed out by writing it into the
 * Intent. mCurrentAlarm holds the one being edited until onActivityResult reads the returned
 * Intent back into it and adds it to or updates the adapter, and each result clears it. A long
 * press opens a context menu to edit or delete, and a horizontal swipe in the reading direction of
 * the chosen language goes back.
 */
package com.brimevel.makkahclock.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.ContextMenu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import com.akexorcist.localizationactivity.ui.LocalizationActivity
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.model.Language
import com.brimevel.makkahclock.model.PreferenceManager
import com.brimevel.makkahclock.model.alarm.Alarm
import com.brimevel.makkahclock.model.alarm.AlarmManager
import com.brimevel.makkahclock.views.AlarmListAdapter

class AlarmListActivity : LocalizationActivity() {

    private val TAG = "AlarmMe"
    /**
     * Request codes for startActivityForResult; onActivityResult tells the edit flow (1) from the
     * new alarm flow (0) by these values.
     */
    private val editAlarmActivity = 1
    private var newAlarmActivity = 0
    private val preferencesActivity = 2

    private lateinit var mAlarmList: ListView
    private lateinit var mAlarmListAdapter: AlarmListAdapter
    /**
     * Item ids for the context menu; onContextItemSelected matches the selected item's id against
     * them.
     */
    private val contextMenuDelete = 1
    private var contextMenuEdit = 0
    private val contextMenuDuplicate = 2
    /**
     * Alarm in flight to EditAlarmActivity. It is set just before that activity starts and read
     * when its result arrives, so a second launch before the result would replace it.
     */
    private var mCurrentAlarm: Alarm? = null

    private val mListOnItemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val intent = Intent(baseContext, EditAlarmActivity::class.java)
            mCurrentAlarm = mAlarmListAdapter.getItem(position)
            mCurrentAlarm?.toIntent(intent)
            startActivityForResult(intent, editAlarmActivity)
        }
    }

    /**
     * Initialization
     * @param savedInstanceState Standard Android stuff.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alarm_me)
        // Swipe right goes back in English and swipe left in Arabic, so the gesture follows the
        // reading direction of the chosen language.
        findViewById<RelativeLayout>(R.id.main).setOnTouchListener(object : OnSwipeTouchListener(this) {
            override fun onSwipeRight() {
                if (PreferenceManager.getInstance(this@AlarmListActivity).language == Language.ENGLISH)
                    onBackPressed()
            }

            override fun onSwipeLeft() {
                if (PreferenceManager.getInstance(this@AlarmListActivity).language == Language.ARABIC)
                    onBackPressed()
            }
        })
        // Touches over the list reach the list's own listener, so it repeats the same swipe rules.
        findViewById<ListView>(R.id.alarm_list).setOnTouchListener(object : OnSwipeTouchListener(this) {
            override fun onSwipeRight() {
                if (PreferenceManager.getInstance(this@AlarmListActivity).language == Language.ENGLISH)
                    onBackPressed()
            }

            override fun onSwipeLeft() {
                if (PreferenceManager.getInstance(this@AlarmListActivity).language == Language.ARABIC)
                    onBackPressed()
            }
        })
        val toolbar = findViewById<Toolbar>(R.id.toolbar).apply {
            setTitleTextAppearance(this@AlarmListActivity, R.style.RobotoBoldTextAppearance)
        }
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.Alarm)
        }
        Log.i(TAG, "AlarmMe.onCreate()")
        mAlarmList = findViewById(R.id.alarm_list)
        mAlarmListAdapter = AlarmListAdapter(this)
        mAlarmList.adapter = mAlarmListAdapter
        mAlarmList.onItemClickListener = mListOnItemClickListener
        // Stacks items from the bottom of the list view, so a short list sits at the bottom.
        mAlarmList.isStackFromBottom = true
        registerForContextMenu(mAlarmList)
        mCurrentAlarm = null
    }

    public override fun onDestroy() {
        super.onDestroy()
        Log.i(TAG, "AlarmMe.onDestroy()")
    }

    public override fun onResume() {
        super.onResume()
        Log.i(TAG, "AlarmMe.onResume()")
        // Reloads the alarms every time the screen returns to the foreground.
        mAlarmListAdapter.updateAlarms()
    }

    /**
     * OnClick handler for the "Add Alarm" button.
     * @param view The View.
     */
    fun onAddAlarmClick(view: View) {
        val intent = Intent(baseContext, EditAlarmActivity::class.java)
        // A fresh Alarm serialized into the Intent gives the editor its starting values; the
        // result is read back into this same object.
        mCurrentAlarm = Alarm(this)
        mCurrentAlarm!!.toIntent(intent)
        startActivityForResult(intent, newAlarmActivity)
    }

    /**
     * Reload alarm list if EditAlarmActivity returns.
     * @param requestCode Standard Android stuff.
     * @param resultCode  Standard Android stuff.
     * @param data        Standard Android stuff.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int,
                                  data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == newAlarmActivity) {
            // Any result other than RESULT_OK, such as a cancel, drops the pending alarm without
            // touching the list.
            if (resultCode == Activity.RESULT_OK) {
                mCurrentAlarm?.fromIntent(data)
                mAlarmListAdapter.add(mCurrentAlarm)
            }
            mCurrentAlarm = null
        } else if (requestCode == editAlarmActivity) {
            if (resultCode == Activity.RESULT_OK) {
                // The returned extras overwrite the fields of the existing alarm in place before
                // the adapter updates it.
                mCurrentAlarm!!.fromIntent(data)
                mAlarmListAdapter.update(mCurrentAlarm)
            }
            mCurrentAlarm = null
        } else if (requestCode == preferencesActivity) {
            mAlarmListAdapter.onSettingsUpdated()
        }
    }

    public override fun onCreateContextMenu(menu: ContextMenu, v: View,
                                            menuInfo: ContextMenu.ContextMenuInfo) {
        if (v.id == R.id.alarm_list) {
            // The list was registered with registerForContextMenu, so menuInfo carries the
            // long-pressed position.
            val info = menuInfo as AdapterView.AdapterContextMenuInfo
            val item = mAlarmListAdapter.getItem(info.position)
            menu.setHeaderTitle(item.title)
            menu.add(0, contextMenuEdit, 0, R.string.edit)
            menu.add(0, contextMenuDelete, 0, R.string.delete)
        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // The position comes from the same context menu info that opened the menu, so it names the
        // long-pressed row.
        val info = item.menuInfo as AdapterView.AdapterContextMenuInfo
        val id = item.itemId
        if (id == contextMenuEdit) {
            val intent = Intent(baseContext, EditAlarmActivity::class.java)
            mCurrentAlarm = mAlarmListAdapter.getItem(info.position)
            mCurrentAlarm?.toIntent(intent)
            startActivityForResult(intent, editAlarmActivity)
        } else if (id == contextMenuDelete)  {
            val alarm = mAlarmListAdapter.getItem(info.position)
            // Cancels the scheduled work keyed by the alarm's title before removing the alarm from
            // the adapter.
            AlarmManager.shared.deleteWorker(alarm.title)
            mAlarmListAdapter.delete(info.position)

        } else if (id == contextMenuDuplicate) {
            val alarm = mAlarmListAdapter.getItem(info.position)
            val nAlarm = com.brimevel.makkahclock.model.alarm.Alarm(this)
            val intent = Intent()
            alarm.toIntent(intent)
            nAlarm.fromIntent(intent)
            nAlarm.title = alarm.title + " (duplicate)"
            mAlarmListAdapter.add(nAlarm)
        }
        // Returns true for every item, so the selection is treated as handled here.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

}
