/*
 * Writes latitude and longitude as strings in one call, so the saved pair is always set together.
 */
package com.example.aqualiteapp.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setLastLocation(lat: String, lng: String) {
    this[AppPreferences.KEY_LOCATION_LAT] = lat
    this[AppPreferences.KEY_LOCATION_LNG] = lng
}
