/*
 * Stores the payments-notification flag in the given mutable preferences, replacing any earlier
 * value.
 */
package com.example.aqualiteapp.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun setNotifPayments(preferences: MutablePreferences, enabled: Boolean) {
    preferences.set(AppPreferences.KEY_NOTIF_PAYMENTS, enabled)
}
