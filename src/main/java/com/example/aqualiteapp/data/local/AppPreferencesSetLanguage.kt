/*
 * Saves the language code as passed, with no check that it is a known code.
 */
package com.example.aqualiteapp.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setLanguage(code: String) {
    this[AppPreferences.KEY_LANGUAGE] = code
}
