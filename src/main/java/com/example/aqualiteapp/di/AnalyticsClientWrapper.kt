package com.example.aqualiteapp.di

import android.content.Context
import com.example.aqualiteapp.utils.AnalyticsClient

/** Tiny wrapper so [AnalyticsClient] can be injected anywhere as an instance with a
 *  non-static [logEvent] surface. */
class AnalyticsClientWrapper(private val context: Context) {
    fun logEvent(name: String, payload: Map<String, Any> = emptyMap()) {
        // Always passes the context given at construction, so callers need no Context.
        AnalyticsClient.logEvent(context, name, payload)
    }
}
