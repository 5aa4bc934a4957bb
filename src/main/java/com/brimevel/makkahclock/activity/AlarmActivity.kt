/*
 * Shows the saved alarms in a list read from AppDatabase, ordered by date with the latest first,
 * and lets the user add, edit or delete them. refreshItems is the single path that rereads the
 * rows and builds a fresh adapter. onCreate, onResume, a delete and the adapter's own delegate
 * callbacks all go through it, so the list on screen mirrors what alarmDao returned last. Adding
 * and editing both hand off to AddAlarmActivity, and its changes appear through the onResume
 * refresh.
 */
package com.brimevel.makkahclock.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.akexorcist.localizationactivity.ui.LocalizationActivity
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.model.alarm.AlarmManager
import com.brimevel.makkahclock.model.alarm.AlarmModel
import com.brimevel.makkahclock.model.alarm.toDate
import com.brimevel.makkahclock.model.database.AppDatabase

class AlarmActivity : LocalizationActivity() {

    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var recyclerView: RecyclerView
    private lateinit var database: AppDatabase
    /**
     * Snapshot that the current adapter was built from; adapter positions index into it, so it
     * must be replaced together with the adapter.
     */
    private lateinit var items: List<AlarmModel>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alarm)
        findViewById<Toolbar>(R.id.toolbar).setTitleTextAppearance(this, R.style.RobotoBoldTextAppearance);
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.alarms)
        }
        // refreshItems later replaces this layout manager with its own LinearLayoutManager and
        // attaches the adapter.
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView).apply { addItemDecoration(DividerItemDecoration(this@AlarmActivity, DividerItemDecoration.VERTICAL)) }
        recyclerView.layoutManager = LinearLayoutManager(this)
        refreshItems()
    }

    /**
     * Cancels the scheduled work keyed by the alarm's stringID before deleting the database row,
     * then rebuilds the list so positions match the new items.
     */
    private fun removeAlarm(position: Int) {
        val alarmModal = items[position]
        AlarmManager.shared.deleteWorker(alarmModal.stringID)
        database.alarmDao().delete(alarmModal)
        refreshItems()
    }

    private fun editAlarm(position: Int) {
        val alarmModal = items[position]
        // The alarm_id and is_edit_mode extras tell AddAlarmActivity to load an existing alarm;
        // onAddAlarmClick sends neither.
        val intent = Intent(baseContext, AddAlarmActivity::class.java)
            .putExtra("alarm_id", alarmModal.id)
            .putExtra("is_edit_mode", true)
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        refreshItems()
    }

    private fun refreshItems() {
        database = AppDatabase(this)
        // Sorting ascending by parsed date and then reversing puts the latest first: alarms dated
        // the 1st and the 5th become [1st, 5th], then [5th, 1st].
        items = database.alarmDao().getAll().sortedBy { item -> item.date.toDate() }.asReversed()
        viewManager = LinearLayoutManager(this)
        val viewAdapter = AlarmListAdapter(items).apply {
            // The adapter reports user actions through this delegate, which routes them to this
            // activity's methods together with the adapter position.
            delegate = object : AlarmListAdapterDelegate {
                override fun showExpiredDialog() {
                    Toast.makeText(this@AlarmActivity, "Alarm is expired, Please edit alarm or delete", Toast.LENGTH_LONG).show()
                }

                override fun refreshRecyclerView() {
                    refreshItems()
                }

                override fun deleteItem(position: Int) {
                    removeAlarm(position)
                }

                override fun editItem(position: Int) {
                    editAlarm(position)
                }

            }
        }
        recyclerView = findViewById <RecyclerView>(R.id.recyclerView).apply {
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            setHasFixedSize(true)
            // use a linear layout manager
            layoutManager = viewManager

            adapter = viewAdapter
        }
    }

    fun onAddAlarmClick(view: View) {
        startActivity(Intent(baseContext, AddAlarmActivity::class.java))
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
