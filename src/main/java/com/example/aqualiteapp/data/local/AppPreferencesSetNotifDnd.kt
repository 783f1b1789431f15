/*
 * Sets the flag stored under KEY_NOTIF_DND, overwriting any prior value.
 */
package com.example.aqualiteapp.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setNotifDnd(value: Boolean) {
    this[AppPreferences.KEY_NOTIF_DND] = value
}
