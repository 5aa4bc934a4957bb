/*
 * Supplies the two pages of the date converter to a ViewPager2: position 0 builds a Gregorian
 * conversion fragment, and any other position builds a Hijri one.
 */
package com.brimevel.makkahclock.fragment

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class DateConversionViewPager(fragment: Fragment) : FragmentStateAdapter(fragment)
{
   override fun getItemCount(): Int = 2

   override fun createFragment(position: Int): Fragment {
        return if (position == 0) {
            // Gregorian Fragment (First Tab)
            GregorianConversionFragment.newInstance()
        } else {
            // Hijri Fragment (Second Tab)
            HijriConversionFragment.newInstance()
        }
    }

}
