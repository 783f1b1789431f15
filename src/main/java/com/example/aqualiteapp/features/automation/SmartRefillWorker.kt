/*
 * Reads one snapshot of the hydration status and posts a refill reminder notification when the
 * day's intake is already past 80% of the daily goal. It takes the first value from the
 * repository's status flow.
 */
package com.example.aqualiteapp.features.automation

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.example.aqualiteapp.AqualiteApp
import com.example.aqualiteapp.features.push.PushHandler
import kotlinx.coroutines.flow.first

class SmartRefillWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // Requires the application object to be AqualiteApp, which supplies the shared
        // appContainer.
        val container = (applicationContext as AqualiteApp).appContainer
        val hydrationRepo = container.hydrationRepository
        
        // Check current hydration level
        val status = hydrationRepo.status.first()
        val dailyGoal = status.dailyGoalMl
        val current = status.currentIntakeMl

        // Logic: If user has consumed > 80% of their goal already, nudge them.
        if (current > dailyGoal * 0.8) {
             // The threshold is strict. For example, with a goal of 2000 ml the threshold is
             // 1600.0, so an intake of 1700 notifies and an intake of exactly 1600 does not.
             PushHandler.showNotification(
                 applicationContext,
                 "Stay Hydrated!",
                 "You're almost at your goal! Need to refill your bottles soon?",
                 "refill_reminder"
             )
        }

        // Returns success whether or not a notification was shown, so WorkManager never retries
        // this work.
        return Result.success()
    }
}
