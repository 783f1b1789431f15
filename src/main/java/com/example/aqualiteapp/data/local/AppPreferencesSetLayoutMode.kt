/*
 * Stores the layout mode string under its key, replacing any earlier mode.
 */
package com.example.aqualiteapp.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setLayoutMode(mode: String) {
    this[AppPreferences.KEY_LAYOUT_MODE] = mode
}
