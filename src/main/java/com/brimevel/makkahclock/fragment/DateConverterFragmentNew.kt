/*
 * Hosts the two-tab date converter. A ViewPager2 fed by DateConversionViewPager shows the
 * Gregorian and Hijri pages, and TabLayoutMediator keeps the tab strip and the pages in step,
 * naming the tabs from string resources. The settings button opens SettingsActivity. The adapter
 * has to be assigned before attach(), because the mediator reads the page count from it.
 */
package com.brimevel.makkahclock.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.activity.SettingsActivity
import com.brimevel.makkahclock.activity.setNunitoSemiBoldFont

class DateConverterFragmentNew : Fragment() {

    /**
     * Both views are assigned in onViewCreated, so any use before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout


    companion object {
        fun newInstance() = DateConverterFragmentNew()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_date_convertor_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tabLayout = view.findViewById(R.id.tabs)
        viewPager = view.findViewById(R.id.view_pager)
        // Applies the semibold font to the tab strip through an extension function declared in the
        // activity package.
        tabLayout.setNunitoSemiBoldFont(requireContext())
        viewPager.adapter= createAdapter()
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            if (position == 0) {
                tab.text = getString(R.string.gregorian) // First tab
            } else {
                tab.text = getString(R.string.hijri)    // Second tab
            }
        }.attach()


        requireView().findViewById<Button>(R.id.btnSettings).setOnClickListener {

            startActivity(Intent(requireContext(),SettingsActivity::class.java))
        }


    }

    private fun createAdapter(): DateConversionViewPager
    {
       // Built on this fragment, so the pages are kept by its child fragment manager and end
       // with it.
       return DateConversionViewPager(this)
    }


}
