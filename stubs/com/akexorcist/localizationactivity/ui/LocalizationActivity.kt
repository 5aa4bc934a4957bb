// Stand-in for com.akexorcist.localizationactivity's LocalizationActivity (the library is not served):
// an AppCompatActivity that opens in the kept language; setLanguage keeps a new one and recreates the screen.
package com.akexorcist.localizationactivity.ui

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.akexorcist.localizationactivity.core.LocalizationApplicationDelegate

open class LocalizationActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocalizationApplicationDelegate.localized(newBase))
    }

    fun setLanguage(language: String) {
        if (LocalizationApplicationDelegate.keptLanguage(this) == language) return
        LocalizationApplicationDelegate.keepLanguage(this, language)
        recreate()
    }
}
