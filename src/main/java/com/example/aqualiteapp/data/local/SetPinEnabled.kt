/*
 * Stores the PIN-enabled flag in the given mutable preferences, replacing any value already there.
 */
package com.example.aqualiteapp.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun setPinEnabled(preferences: MutablePreferences, enabled: Boolean) {
    preferences.set(AppPreferences.KEY_PIN_ENABLED, enabled)
}
