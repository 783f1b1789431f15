/*
 * Stores the delivery note text exactly as passed, replacing any earlier note.
 */
package com.example.aqualiteapp.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setDeliveryNote(value: String) {
    this[AppPreferences.KEY_DELIVERY_NOTE] = value
}
