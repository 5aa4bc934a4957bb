package com.brimevel.makkahclock.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

// Custom adapter to show the hadith and quotes pages
class HadithQuotesViewPagerAdapter(fragmentActivity: FragmentActivity) :
    FragmentStateAdapter(fragmentActivity) {

    // Returns total number of pages
    override fun getItemCount(): Int {
        // Must match the number of pages createFragment can return.
        return 2
    }

    // Returns the fragment to display for that page
    override fun createFragment(position: Int): Fragment {
        // Every position other than 0 gets the quotes page.
        return if (position == 0) {
            HadithFragment.newInstance()
        } else {
            QuotesFragment.newInstance()
        }
    }

}
