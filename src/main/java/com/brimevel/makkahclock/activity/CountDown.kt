/*
 * Shows the timer screen with TimerFragmentNew in the layout's container and the toolbar as an
 * action bar with an up arrow and the timer title. A swipe listener on the root layout and the up
 * arrow both close the screen through onBackPressed. Swipes close it only to the right in English
 * and only to the left in Arabic.
 */
package com.brimevel.makkahclock.activity

import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.akexorcist.localizationactivity.ui.LocalizationActivity
import com.brimevel.makkahclock.R
import com.brimevel.makkahclock.fragment.TimerFragmentNew
import com.brimevel.makkahclock.model.Language
import com.brimevel.makkahclock.model.PreferenceManager

/**
 * Timer screen: hosts TimerFragmentNew under a toolbar titled Timer.
 */
class CountDown : LocalizationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_count_down)
        val context = this
        // Touches that a child view consumes never reach this listener, so the swipe works only
        // where the touch is left to the root layout.
        findViewById<LinearLayout>(R.id.main).setOnTouchListener(object : OnSwipeTouchListener(context) {

            override fun onSwipeRight() {
                // Swiping towards the reading direction's start closes the screen
                if (PreferenceManager.getInstance(this@CountDown).language == Language.ENGLISH) {
                    onBackPressed()
                }
            }

            override fun onSwipeLeft() {
                // In English a left swipe does nothing. A language other than English and Arabic
                // ignores both directions.
                if (PreferenceManager.getInstance(this@CountDown).language == Language.ARABIC) {
                    onBackPressed()
                }
            }
        })
        findViewById<Toolbar>(R.id.toolbar).setTitleTextAppearance(context, R.style.RobotoBoldTextAppearance)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.timer)
        }
        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, TimerFragmentNew.newInstance())
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the up arrow enabled above. Returning true marks the item as
        // handled, so the superclass is not asked.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
