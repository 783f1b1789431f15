package com.example.aqualiteapp.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Applies the user's language. The choice is cached in AqualitePrefs "language_cache", which
 * BaseActivity.attachBaseContext reads on the next start.
 */
object LocaleHelper {

    /** The context to attach for [lang]; a blank code keeps the system language. */
    fun wrap(base: Context, lang: String): Context {
        if (lang.isBlank()) return base
        val locale = Locale.forLanguageTag(lang)
        Locale.setDefault(locale)
        val config = Configuration(base.resources.configuration)
        config.setLocale(locale)
        return base.createConfigurationContext(config)
    }

    /** Makes [lang] the app's language now and for the next start. */
    fun applyLocale(context: Context, lang: String) {
        context.getSharedPreferences("AqualitePrefs", Context.MODE_PRIVATE)
            .edit().putString("language_cache", lang).apply()
        val locale = Locale.forLanguageTag(lang)
        Locale.setDefault(locale)
        val res = context.resources
        val config = Configuration(res.configuration)
        config.setLocale(locale)
        @Suppress("DEPRECATION")
        res.updateConfiguration(config, res.displayMetrics)
    }
}
