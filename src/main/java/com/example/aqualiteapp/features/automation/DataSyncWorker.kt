package com.example.aqualiteapp.features.automation

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.example.aqualiteapp.AqualiteApp
import com.example.aqualiteapp.core.Resource
import com.example.aqualiteapp.utils.NetworkUtils
import com.example.aqualiteapp.utils.OutboxManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Worker that re-registers the saved FCM token, sends the requests queued offline and then refreshes the
 * user's orders.
 */
class DataSyncWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val app = applicationContext as AqualiteApp
        val container = app.appContainer
        val prefs = container.appPreferences

        // ── 1. Re-register the locally saved FCM token with the server ──
        val localToken = prefs.getFcmToken()
        // Token re-registration runs before the connectivity check, so it is tried even offline,
        // and its outcome never affects the worker's Result.
        if (!localToken.isNullOrBlank()) {
            container.notificationRepository.registerToken(localToken)
        }

        // ── 2. Sync latest orders ───────────────────────────────
        if (!NetworkUtils.isOnline(applicationContext)) return Result.success()

        // Requests queued while offline (OutboxManager) go out once online; one that fails stays queued.
        withContext(Dispatchers.IO) { OutboxManager.flush(applicationContext) }

        val result = container.orderRepository.getMyOrders(true)
        // Being offline counts as success above, so no retry is queued. Any non-Success order
        // result here makes WorkManager reschedule the work.
        return if (result is Resource.Success) Result.success() else Result.retry()
    }
}
