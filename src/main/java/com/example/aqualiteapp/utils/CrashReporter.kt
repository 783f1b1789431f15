package com.example.aqualiteapp.utils

import android.content.Context
import com.example.aqualiteapp.network.RetrofitClient
import java.io.PrintWriter
import java.io.StringWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object CrashReporter {
    @Volatile
    private var pendingCrash: Job? = null

    fun init(appContext: Context) {
        // The previous handler is captured before it is replaced, so each crash still reaches it
        // after the report has been posted.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            // send the report and wait for it before the process is killed
            sendCrash(appContext, e)
            val job = pendingCrash
            try {
                runBlocking { job?.join() }
            } catch (_: Exception) {
                // ignore
            }
            // Delegate back to default
            defaultHandler?.uncaughtException(t, e)
        }
    }

    /**
     * When called from the uncaught handler, this runs on the crashing thread, so "thread" names
     * that thread. Failures while posting are caught so reporting never throws.
     */
    fun sendCrash(ctx: Context, t: Throwable) {
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        t.printStackTrace(pw)
        val payload = mapOf(
            "thread" to Thread.currentThread().name,
            "message" to (t.message ?: ""),
            "stack" to sw.toString(),
            "ts" to System.currentTimeMillis()
        )
        // Use a background coroutine with IO dispatcher
        pendingCrash = CoroutineScope(Dispatchers.IO).launch {
            try {
                RetrofitClient.apiService.postCrash(payload)
            } catch (_: Exception) {
                // ignore
            }
        }
    }
}
