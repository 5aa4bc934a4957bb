// Stand-in for com.akexorcist.localizationactivity's LocalizationActivity (the library is not served):
// an AppCompatActivity that opens in the kept language; setLanguage keeps a new one and recreates the screen,
// and a screen that comes back to the front after the kept language changed is recreated in it.
package com.akexorcist.localizationactivity.ui

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.akexorcist.localizationactivity.core.LocalizationApplicationDelegate

open class LocalizationActivity : AppCompatActivity() {
    /** The language this screen's resources were made in. */
    private var createdLanguage: String? = null

    override fun attachBaseContext(newBase: Context) {
        createdLanguage = LocalizationApplicationDelegate.keptLanguage(newBase)
        super.attachBaseContext(LocalizationApplicationDelegate.localized(newBase))
    }

    override fun onResume() {
        super.onResume()
        if (createdLanguage != LocalizationApplicationDelegate.keptLanguage(this)) recreate()
    }

    fun setLanguage(language: String) {
        if (LocalizationApplicationDelegate.keptLanguage(this) == language) return
        LocalizationApplicationDelegate.keepLanguage(this, language)
        // Already recreated here: onResume must not ask again.
        createdLanguage = language
        recreate()
    }
}
