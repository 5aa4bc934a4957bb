/*
 * Lists saved laps in a single-column RecyclerView. A viewmodelStopWatch exposes listLiveData, and
 * each emission is appended to lapList. The savedLapsAdapter holds that same list object, so after
 * the list is sorted by id, notifyDataSetChanged redraws from it.
 */
package com.brimevel.makkahclock.activity

import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.akexorcist.localizationactivity.ui.LocalizationActivity
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.model.database.stopwatch_data
import com.brimevel.makkahclock.model.stopwatch.savedLapsAdapter
import com.brimevel.makkahclock.model.stopwatch.viewmodelStopWatch
import com.brimevel.makkahclock.views.GridSpacingItemDecoration
import kotlin.math.roundToInt

class savedLaps : LocalizationActivity() {
    private lateinit var viewModel: viewmodelStopWatch
    /**
     * This list is shared by reference with the adapter; items must be added here, not to a copy.
     */
    private var lapList: MutableList<stopwatch_data>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saved_laps)
        lapList = ArrayList()
        val toolbar: Toolbar = findViewById(R.id.toolbarLap)
        val recyclerView: RecyclerView = findViewById(R.id.recyclerView)


        toolbar.setTitleTextAppearance(this, R.style.RobotoBoldTextAppearance)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.laps)


        // The viewmodelStopWatch built inline is used only for its class; the provider returns the
        // instance kept across configuration changes.
        viewModel = ViewModelProviders.of(this).get(viewmodelStopWatch(application)::class.java)


        lapList!!.clear()
        val lapsAdapter = savedLapsAdapter(this, lapList)
        recyclerView.layoutManager = GridLayoutManager(this, 1)
        // The spacing is 8 dp, converted to pixels for this screen's density.
        recyclerView.addItemDecoration(GridSpacingItemDecoration(1, dpToPx(8), true))
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = lapsAdapter

        // Items from each emission are appended to what lapList already holds, without clearing
        // it. The list is then re-sorted and the adapter notified once for every added item.
        viewModel.listLiveData.observe(this, { list ->
            for (p in list!!) {
                lapList!!.add(p)
                lapList!!.sortWith { listadd1, listadd2 ->
                    listadd1.id.compareTo(listadd2.id)
                }
                lapsAdapter.notifyDataSetChanged()
            }
        })

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the toolbar's up arrow.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun dpToPx(dp: Int): Int {
        // For example, 8 dp at a density of 2.0 gives 16 px; roundToInt rounds to the nearest
        // pixel.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            resources.displayMetrics
        ).roundToInt()
    }


}
