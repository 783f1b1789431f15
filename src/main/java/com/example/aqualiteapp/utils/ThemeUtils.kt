package com.example.aqualiteapp.utils

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate

object ThemeUtils {
    // Constants for theme modes
    const val MODE_LIGHT = "light"
    const val MODE_DARK = "dark"
    const val MODE_SYSTEM = "system"

    /**
     * Apply theme mode from settings
     * @param mode Theme mode (light, dark, or system)
     */
    fun applyTheme(mode: String) {
        // Matching is case-sensitive, so "Dark" or any other unknown value follows the system
        // setting.
        val nightMode = when (mode) {
            MODE_LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
            MODE_DARK -> AppCompatDelegate.MODE_NIGHT_YES
            MODE_SYSTEM -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
        // The mode is process-wide. AppCompat recreates started activities so they pick it up.
        AppCompatDelegate.setDefaultNightMode(nightMode)
    }

    /**
     * Apply brand colors overriding theme defaults
     */
    fun applyBrandColors(activity: Activity) {
        BrandTheme.applyToActivity(activity)
    }

    /**
     * Cache brand colors for later use
     */
    fun cacheBrandColors(context: Context, primary: String, accent: String) {
        BrandTheme.cacheColors(context, primary, accent)
    }
}
