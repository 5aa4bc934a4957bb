// Stand-in for com.akexorcist.localizationactivity's LocalizationApplicationDelegate (the library is not
// served): keeps the chosen language in the app's private preferences and hands out contexts in it.
package com.akexorcist.localizationactivity.core

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

class LocalizationApplicationDelegate {

    fun setDefaultLanguage(context: Context, locale: Locale) {
        if (keptLanguage(context) == null) keepLanguage(context, locale.language)
    }

    fun attachBaseContext(context: Context): Context = localized(context)

    fun onConfigurationChanged(context: Context) {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Locale(keptLanguage(context) ?: return))
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
    }

    fun getApplicationContext(context: Context): Context = localized(context)

    companion object {
        private fun preferences(context: Context) =
            context.getSharedPreferences("localization", Context.MODE_PRIVATE)

        fun keptLanguage(context: Context): String? = preferences(context).getString("language", null)

        fun keepLanguage(context: Context, language: String) {
            preferences(context).edit().putString("language", language).apply()
        }

        /** The context with the kept language as its locale (unchanged when none is kept). */
        fun localized(context: Context): Context {
            val language = keptLanguage(context) ?: return context
            val configuration = Configuration(context.resources.configuration)
            configuration.setLocale(Locale(language))
            configuration.setLayoutDirection(Locale(language))
            val localized = context.createConfigurationContext(configuration)
            // Contexts of equal configurations share their resources, and screens change theirs in place
            // (updateConfiguration): put the kept language back when such a change left another one.
            if (localized.resources.configuration.locales[0].language != language) {
                localized.resources.updateConfiguration(configuration, localized.resources.displayMetrics)
            }
            return localized
        }
    }
}
