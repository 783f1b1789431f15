/*
 * Stores whether card payment is enabled in the given mutable preferences, overwriting earlier
 * values.
 */
package com.example.aqualiteapp.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun setPayCard(preferences: MutablePreferences, enabled: Boolean) {
    preferences.set(AppPreferences.KEY_PAY_CARD, enabled)
}
