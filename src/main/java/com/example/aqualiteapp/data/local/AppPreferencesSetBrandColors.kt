/*
 * Writes both brand colour strings in one call, so primary and accent change together; neither
 * value is checked before it is stored.
 */
package com.example.aqualiteapp.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setBrandColors(primary: String, accent: String) {
    this[AppPreferences.KEY_THEME_PRIMARY] = primary
    this[AppPreferences.KEY_THEME_ACCENT]  = accent
}
