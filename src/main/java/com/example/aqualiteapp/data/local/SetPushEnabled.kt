/*
 * Stores the push-enabled flag in the given mutable preferences; the expression body returns Unit.
 */
package com.example.aqualiteapp.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun setPushEnabled(preferences: MutablePreferences, on: Boolean) = preferences.set(AppPreferences.KEY_PUSH_ENABLED, on)
