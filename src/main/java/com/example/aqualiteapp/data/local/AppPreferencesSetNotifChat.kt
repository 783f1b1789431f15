/*
 * Sets the chat notification flag in these preferences, overwriting any prior value.
 */
package com.example.aqualiteapp.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setNotifChat(value: Boolean) {
    this[AppPreferences.KEY_NOTIF_CHAT] = value
}
