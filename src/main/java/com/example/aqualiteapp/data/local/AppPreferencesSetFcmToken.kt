/*
 * Stores the given token string under its key, replacing any previously saved token.
 */
package com.example.aqualiteapp.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setFcmToken(token: String) {
    this[AppPreferences.KEY_FCM_TOKEN] = token
}
