/*
 * Writes the biometric flag under its key, overwriting whatever value these preferences already
 * held.
 */
package com.example.aqualiteapp.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setBiometricEnabled(enabled: Boolean) {
    this[AppPreferences.KEY_BIOMETRIC_ENABLED] = enabled
}
