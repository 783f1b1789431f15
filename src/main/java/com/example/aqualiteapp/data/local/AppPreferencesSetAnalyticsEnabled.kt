/*
 * Stores the analytics on/off flag in these preferences, replacing any earlier value.
 */
package com.example.aqualiteapp.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setAnalyticsEnabled(on: Boolean) {
    this[AppPreferences.KEY_ANALYTICS_ENABLED] = on
}
