/*
 * Queues HTTP requests in the local outbox and later replays them with OkHttp, oldest first.
 * enqueue logs and swallows any storage failure, so callers never see an exception from it. flush
 * sends each row synchronously with execute and deletes it only on a 2xx reply, so it has to run
 * off the main thread.
 */
package com.example.aqualiteapp.utils

import android.content.Context
import android.util.Log
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

object OutboxManager {
    /**
     * One client serves every flush, so its connection pool is reused.
     */
    private val client = OkHttpClient()
    private const val TAG = "OutboxManager"

    fun enqueue(context: Context, method: String, url: String, body: String) {
        try {
            val db = OutboxDbHelper(context)
            db.enqueue(method, url, body)
        } catch (e: Exception) {
            Log.w(TAG, "enqueue failed", e)
        }
    }

    fun flush(context: Context) {
        val db = OutboxDbHelper(context)
        val items = db.fetchAll()
        // The token is read at flush time, so queued requests go out as the signed-in user.
        val token = SessionManager(context).getApiToken()
        for (item in items) {
            try {
                val builder = Request.Builder().url(item.url)
                if (!token.isNullOrBlank()) builder.header("Authorization", "Bearer $token")
                // POST, PUT, PATCH and DELETE send the body, as JSON. Every other method is sent as a bodiless GET.
                val req = when (val m = item.method.uppercase()) {
                    "POST", "PUT", "PATCH", "DELETE" -> {
                        val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
                        val bodyReq = item.body.toRequestBody(mediaType)
                        builder.method(m, bodyReq).build()
                    }
                    else -> builder.build()
                }

                client.newCall(req).execute().use { resp ->
                    if (resp.isSuccessful) {
                        db.remove(item.id)
                    } else {
                        // A non-2xx reply keeps the row for the next flush and moves on to the
                        // next item.
                        Log.w(TAG, "flush item failed: ${resp.code}")
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "flush exception", e)
                // An exception, such as no network, ends the whole pass and leaves this row and
                // every later one queued.
                break
            }
        }
    }
}
