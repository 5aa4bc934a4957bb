@file:JvmName("HadithAndQuotesActivityKt")

package com.brimevel.makkahclock.activity

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout

/**
 * Sets Nunito SemiBold on each TextView two levels below the tab strip, the first child. A new
 * Typeface is loaded from assets for each TextView.
 */
fun TabLayout.setNunitoSemiBoldFont(context: Context) {
    val viewGroup: ViewGroup = this.getChildAt(0) as ViewGroup
    val childCount: Int = viewGroup.childCount
    // The range is inclusive, so the last index is one past the end. getChildAt returns null
    // there, which the null check and the TextView match pass over.
    for (index in 0..childCount) {
        val viewGroup1: ViewGroup? = viewGroup.getChildAt(index) as ViewGroup?
        if (viewGroup1 != null) {
            val subChildCount: Int = viewGroup1.childCount
            for (subIndex in 0..subChildCount) {
                when (val view: View? = viewGroup1.getChildAt(subIndex)) {
                    is TextView -> {
                        view.typeface = Typeface.createFromAsset(context.assets, "fonts/Nunito-SemiBold.ttf")
                    }
                }
            }
        }
    }
}
