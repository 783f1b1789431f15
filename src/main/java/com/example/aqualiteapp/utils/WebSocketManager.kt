/*
 * Holds at most one RealtimeClient for the whole process. connect builds the client from the
 * shared Retrofit service and the app's SessionManager, then starts it. events exposes that
 * client's flow, and disconnect stops the client and drops it so a later connect builds a fresh
 * one. The context passed to connect must belong to an AqualiteApp, because its application
 * context is cast to that type.
 */
package com.example.aqualiteapp.utils

import android.content.Context
import android.util.Log
import com.example.aqualiteapp.AqualiteApp
import com.example.aqualiteapp.data.repository.RealtimeClient
import com.example.aqualiteapp.models.RealtimeEvent
import com.example.aqualiteapp.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharedFlow

object WebSocketManager {
    private const val TAG = "WebSocket"
    /**
     * Volatile makes an assignment done on one thread visible to reads on other threads.
     */
    @Volatile
    private var client: RealtimeClient? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun initialize(context: Context) {
        // Nothing to initialize
    }

    fun connect(context: Context, token: String) {
        if (client != null) return
        val apiService = RetrofitClient.apiService
        val session = (context.applicationContext as AqualiteApp)
            .appContainer.sessionManager
        client = RealtimeClient(apiService, session)
        client?.connect()
    }

    /**
     * Returns null before connect or after disconnect. The flow belongs to the current client, so
     * a collector started before a disconnect stays attached to the old client's events.
     */
    fun events(): SharedFlow<RealtimeEvent>? = client?.events

    fun disconnect() {
        client?.disconnect()
        client = null
    }

    private fun l(msg: String): Int = Log.d(TAG, msg)
}
