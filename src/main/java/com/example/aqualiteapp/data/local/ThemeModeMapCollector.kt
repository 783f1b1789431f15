/*
 * Maps each preferences snapshot to its theme mode before passing it downstream.
 */
package com.example.aqualiteapp.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class ThemeModeMapCollector(private val collector: FlowCollector<String>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Falls back to "light" when no theme is stored, so downstream never receives null.
        collector.emit(value[AppPreferences.KEY_THEME] ?: "light")
    }

}
