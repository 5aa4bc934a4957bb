/*
 * Lists stored laps from AppDatabase in a RecyclerView, in the reverse of the order the lap DAO's
 * getAll returns them. The list is read once in onCreate and handed to LapListAdapter, so laps
 * saved while this screen is open appear only after it is recreated.
 */
package com.brimevel.makkahclock.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.akexorcist.localizationactivity.ui.LocalizationActivity
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.model.LapListAdapter
import com.brimevel.makkahclock.model.database.AppDatabase

class LapListActivity : LocalizationActivity() {
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var recyclerView: RecyclerView
    private lateinit var database: AppDatabase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lap_list)

        findViewById<Toolbar>(R.id.toolbar).setTitleTextAppearance(this,
            R.style.RobotoBoldTextAppearance)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setTitle(getString(R.string.laps_title))
        }
        database = AppDatabase(this)
        // The query runs synchronously on the main thread while onCreate executes; reversed()
        // returns a new list and leaves the DAO result unchanged.
        val laps = database.lapDao().getAll().reversed()
        viewManager = LinearLayoutManager(this)
        // LAP: specify an adapter
        val viewAdapter = LapListAdapter(laps)
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView).apply {
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            setHasFixedSize(true)
            // use a linear layout manager
            layoutManager = viewManager
            // specify an viewAdapter
            adapter = viewAdapter
        }
    }

    /**
     * Any selected item, including the Up arrow, closes the screen through back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }
}
