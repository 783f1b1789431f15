package com.example.aqualiteapp.features.push

import android.content.Context
import com.example.aqualiteapp.utils.NotificationHelper

/**
 * Shows a local notification; [type] names the reminder that raised it (for example "refill_reminder").
 */
object PushHandler {
    fun showNotification(context: Context, title: String, body: String, type: String) {
        NotificationHelper.showNotification(context, title, body, null)
    }
}
