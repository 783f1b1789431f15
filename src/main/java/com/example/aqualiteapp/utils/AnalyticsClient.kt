/*
 * Sends app events as JSON POSTs to an analytics endpoint and keeps any that fail in a
 * newline-separated outbox in shared preferences for later resending. logEvent builds the request
 * on the caller's thread and sends it on an IO coroutine. A non-2xx reply or an exception appends
 * the event to the outbox. flushOutbox resends the queued lines in order and writes back whatever
 * is left. Both outbox writers lock this object, so lines appended during a flush are kept.
 */
package com.example.aqualiteapp.utils

import android.content.Context
import android.util.Log
import com.example.aqualiteapp.data.local.AppEncryptedPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object AnalyticsClient {
    private const val TAG = "AnalyticsClient"
    private val client = okhttp3.OkHttpClient()

    /**
     * Returns at once without a result, and the token is read here, so the header reflects the
     * token at log time, not send time.
     */
    fun logEvent(context: Context, name: String, payload: Map<String, Any?> = emptyMap()) {
        val prefs = AppEncryptedPrefs(context)
        val token = prefs.getToken()
        val json = JSONObject().apply {
            put("event", name)
            put("ts", System.currentTimeMillis())
            // The payload map becomes a nested JSON object under "payload".
            put("payload", JSONObject(payload))
        }
        val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val base = "https://analytics-host.example/"
        val req = Request.Builder()
            .url(base + "api/index.php?path=client/log")
            .post(body)
            .apply { if (!token.isNullOrBlank()) header("Authorization", "Bearer $token") }
            .build()

        // The send runs in the background, so failures reach only the log and the outbox, never
        // the caller.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val resp = client.newCall(req).execute().also { it.close() }
                if (!resp.isSuccessful) {
                    enqueueOutbox(context, json.toString())
                }
            } catch (e: Exception) {
                Log.w(TAG, "failed to send event", e)
                enqueueOutbox(context, json.toString())
            }
        }
    }

    @Synchronized
    private fun enqueueOutbox(context: Context, json: String) {
        val prefs = context.getSharedPreferences("AqualiteOutbox", Context.MODE_PRIVATE)
        // simple approach: append new line JSON to outbox string
        val store = (prefs.getString("outbox", "") ?: "") + json + "\n"
        prefs.edit().putString("outbox", store).apply()
    }

    /**
     * Each request blocks, so callers must run this off the main thread. It returns with no
     * request when no outbox value has been stored.
     */
    fun flushOutbox(context: Context) {
        val prefs = context.getSharedPreferences("AqualiteOutbox", Context.MODE_PRIVATE)
        val store = prefs.getString("outbox", null) ?: return
        // The trailing newline leaves an empty last piece, which the blank filter drops.
        val lines = store.split('\n').filter { it.isNotBlank() }
        val base = "https://analytics-host.example/"
        val token = AppEncryptedPrefs(context).getToken()
        val client = OkHttpClient()
        val pending = lines.toMutableList()
        val iterator = pending.iterator()
        // send in order, stop at the first failure; unsent lines stay queued
        while (iterator.hasNext()) {
            val j = iterator.next()
            try {
                val body = j.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                val r = Request.Builder().url(base + "api/index.php?path=client/log").post(body)
                if (!token.isNullOrBlank()) r.header("Authorization", "Bearer $token")
                val resp = client.newCall(r.build()).execute().also { it.close() }
                // A non-2xx reply becomes an exception, so either kind of failure ends the loop
                // and keeps the current line.
                if (!resp.isSuccessful) throw Exception("HTTP ${resp.code}")
                iterator.remove()
            } catch (e: Exception) {
                Log.w(TAG, "flush failed", e)
                break
            }
        }
        // The unsent lines are written back, followed by any lines queued while the flush ran.
        // With neither, this stores "", which gives no lines on the next flush.
        synchronized(this) {
            // For example, if store is "a\nb\n", a is sent, b fails and c is queued meanwhile,
            // then the outbox is "a\nb\nc\n", added is "c\n", and "b\nc\n" is saved.
            val added = (prefs.getString("outbox", "") ?: "").removePrefix(store)
            prefs.edit().putString("outbox", pending.joinToString("") { it + "\n" } + added).apply()
        }
    }
}
