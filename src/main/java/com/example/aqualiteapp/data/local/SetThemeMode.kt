/*
 * Stores the theme mode string as given, with no check of its value.
 */
package com.example.aqualiteapp.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun setThemeMode(preferences: MutablePreferences, mode: String) {
    preferences.set(AppPreferences.KEY_THEME, mode)
}
