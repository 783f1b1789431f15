/*
 * Turns a stream of preferences into a stream of theme-mode strings.
 */
package com.example.aqualiteapp.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ThemeModeFlow(private val upstream: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collection wraps the downstream collector, so every upstream snapshot is mapped as
        // it arrives.
        upstream.collect(ThemeModeMapCollector(collector))
    }

}
