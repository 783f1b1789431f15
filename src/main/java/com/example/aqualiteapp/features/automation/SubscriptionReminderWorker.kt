/*
 * Runs as a background job that reads the user's subscriptions through the app container's
 * repository and, when any are active with a next delivery set, posts one reminder notification.
 * doWork picks success or retry from the repository result, and notify sets up the channel and
 * posts the notification. The application context must be an AqualiteApp, since doWork casts it to
 * reach the container.
 */
package com.example.aqualiteapp.features.automation

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.example.aqualiteapp.AqualiteApp
import com.example.aqualiteapp.core.Resource

class SubscriptionReminderWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val app = applicationContext as AqualiteApp
        val container = app.appContainer

        val resource = container.subscriptionRepository.getSubscriptions()
        return if (resource is Resource.Success) {
            // Only subscriptions whose status is exactly "active" and whose next_delivery is
            // non-null and non-blank are counted; three subscriptions with one paused give a count
            // of two in the text.
            val active = resource.data.filter { it.status == "active" && !it.next_delivery.isNullOrBlank() }
            if (active.isNotEmpty()) {
                notify("Upcoming deliveries", "You have ${active.size} scheduled Aqualite delivery(ies). Tap to manage.")
            }
            Result.success()
        } else {
            // Any non-success resource makes WorkManager run the job again later under its backoff
            // policy, and no notification is shown on this attempt.
            Result.retry()
        }
    }

    private fun notify(title: String, body: String) {
        val channelId = "subscription_reminders"
        // Notification channels exist only from API 26; creating a channel whose id already exists
        // does not add a second one, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = applicationContext.getSystemService(NotificationManager::class.java)
            nm.createNotificationChannel(NotificationChannel(channelId, "Subscriptions", NotificationManager.IMPORTANCE_DEFAULT))
        }
        val n = NotificationCompat.Builder(applicationContext, channelId)
            .setSmallIcon(com.example.aqualiteapp.R.drawable.ic_water)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .build()
        // The fixed id makes a later reminder replace the earlier one instead of stacking.
        applicationContext.getSystemService(NotificationManager::class.java).notify(9001, n)
    }
}
