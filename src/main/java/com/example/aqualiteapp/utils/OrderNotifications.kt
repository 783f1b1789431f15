/*
 * Posts a confirmation notification for a received order, and returns silently on Android 13 and
 * above when the notification permission is missing. On Android 8 and above the delivery channel
 * is registered on every call before posting, so the notification always has a channel. The order
 * id doubles as the notification id, so a repeat for the same order replaces the earlier one.
 */
package com.example.aqualiteapp.utils

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.example.aqualiteapp.R

object OrderNotifications {
    private const val CHANNEL_ID = "delivery_updates"

    fun showOrderReceived(context: Context, orderId: Int?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            // The check comes before any channel work, so a denied user gets no channel created
            // either.
            return
        }

        val manager = context.getSystemService(NotificationManager::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Delivery updates",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "Updates about your Aqualite water deliveries"
            }
            manager.createNotificationChannel(channel)
        }

        // Id 42 gives the title "Order #42 is confirmed", and a null id gives "Your order is
        // confirmed".
        val title = orderId?.let { "Order #$it" } ?: "Your order"
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_delivery)
            .setContentTitle("$title is confirmed")
            .setContentText("We have received your request and will update you as it moves to delivery.")
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .build()

        NotificationManagerCompat.from(context).notify(
            orderId ?: System.currentTimeMillis().toInt(),
            notification
        )
    }
}
