/*
 * Posts auto-cancelling notifications on a single app channel. The channel is created before every
 * post, and tapping opens the optional PendingIntent.
 */
package com.example.aqualiteapp.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

object NotificationHelper {
    private const val CHANNEL_ID = "aqualite_notifications"

    /**
     * Creating a channel whose id already exists does not add a second one, so calling this before
     * every post is harmless.
     */
    private fun ensureChannel(ctx: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = ctx.getSystemService(NotificationManager::class.java)
            val ch = NotificationChannel(CHANNEL_ID, "Aqualite", NotificationManager.IMPORTANCE_DEFAULT)
            nm.createNotificationChannel(ch)
        }
    }

    fun showNotification(ctx: Context, title: String, body: String, pending: PendingIntent?) {
        ensureChannel(ctx)
        val b = NotificationCompat.Builder(ctx, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
        // With no PendingIntent, tapping only dismisses the notification through auto-cancel.
        if (pending != null) {
            b.setContentIntent(pending)
        }
        // Catching the SecurityException keeps a missing notification permission from crashing the
        // caller.
        try {
            with(NotificationManagerCompat.from(ctx)) {
                // The id is the milliseconds mod 10000, so it falls between 0 and 9999. For
                // example, a time ending in …12345 gives id 2345, and a later post with the same
                // id replaces that notification.
                notify((System.currentTimeMillis() % 10000).toInt(), b.build())
            }
        } catch (e: SecurityException) {
            // If notifications permission not granted (API 33+), this will be no-op.
        }
    }
}
