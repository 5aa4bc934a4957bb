/*
 * Shows two swipeable tabs, Hadith and Quote, backed by HadithQuotesViewPagerAdapter in a
 * ViewPager2, and applies a bundled font to the tab labels. TabLayoutMediator links the tabs to
 * the pages, and setNunitoSemiBoldFont then walks the tab views that the mediator created.
 */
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
import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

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
        // Position 0 is labelled Hadith; every other position gets Quote.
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

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

}

/**
 * Treats the TabLayout's first child as the strip ViewGroup holding one view per tab, and sets the
 * Nunito SemiBold asset font on each TextView directly inside each tab view.
 */
fun TabLayout.setNunitoSemiBoldFont(context: Context) {
    val viewGroup: ViewGroup = this.getChildAt(0) as ViewGroup
    val childCount: Int = viewGroup.childCount
    // The range includes childCount, one past the last child; getChildAt returns null there, so
    // that index is skipped by the null check.
    for (index in 0..childCount) {
        val tabView: ViewGroup? = viewGroup.getChildAt(index) as ViewGroup?
        if (tabView != null) {
            val subChildCount: Int = tabView.childCount
            // Same inclusive range; the extra null view matches no branch. A fresh Typeface is
            // loaded from assets for each TextView found.
            for (subIndex in 0..subChildCount) {
                when (val view: View? = tabView.getChildAt(subIndex)) {
                    is TextView -> {
                        view.typeface = Typeface.createFromAsset(context.assets, "fonts/Nunito-SemiBold.ttf")
                    }
                }
            }
        }
    }
}
