/*
 * Marks onboarding done or not done by writing the flag into the given mutable preferences.
 */
package com.example.aqualiteapp.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun setOnboarded(preferences: MutablePreferences, value: Boolean) {
    preferences[AppPreferences.KEY_ONBOARDED] = value
}
