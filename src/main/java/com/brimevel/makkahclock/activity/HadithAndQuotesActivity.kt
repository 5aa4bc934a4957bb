package com.brimevel.makkahclock.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.fragment.HadithQuotesViewPagerAdapter
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows hadith and quotes in two tabs backed by a ViewPager2.
 */
class HadithAndQuotesActivity : AppCompatActivity(){
    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hadith_and_quotes)
        findViewById<Toolbar>(R.id.toolbar).setTitleTextAppearance(this,
            R.style.RobotoBoldTextAppearance)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(getString(R.string.hadith_and_quotes))

        tabLayout = findViewById(R.id.tabs)
        viewPager = findViewById(R.id.view_pager)

        viewPager.adapter = createAdapter()
        TabLayoutMediator(tabLayout, viewPager, TabLayoutMediator.TabConfigurationStrategy { tab, position ->
            if(position == 0)
              tab.text = getString(R.string.hadithStr)
            else
               tab.text = getString(R.string.quoteStr)
        }).attach()
        // Only tab views that exist when this runs get the font, so it follows attach(), which
        // creates them.
        tabLayout.setNunitoSemiBoldFont(this)
    }

    private fun createAdapter(): HadithQuotesViewPagerAdapter {
        return HadithQuotesViewPagerAdapter(this)
    }

    /**
     * Every menu item, not only Up, goes back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

}
