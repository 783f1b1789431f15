package com.example.aqualiteapp

import android.app.Application
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.example.aqualiteapp.data.local.AppPreferences
import com.example.aqualiteapp.data.local.CacheStore
import com.example.aqualiteapp.di.AppContainer
import com.example.aqualiteapp.features.automation.DataSyncWorker
import com.example.aqualiteapp.features.automation.SmartRefillWorker
import com.example.aqualiteapp.features.automation.SubscriptionReminderWorker
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.CrashReporter
import com.example.aqualiteapp.utils.ShortcutHelper
import com.google.gson.Gson
import java.util.concurrent.TimeUnit

/**
 * The application: builds the dependency container once, at start, and reports when it is ready; then
 * schedules the background work (kept, not restarted, on later starts) and publishes the hydration shortcut.
 */
open class AqualiteApp : Application() {

    lateinit var appContainer: AppContainer
        private set

    /** True once [appContainer] is built; SplashActivity waits for it. */
    @Volatile
    var isInitialized = false
        private set

    override fun onCreate() {
        super.onCreate()
        RetrofitClient.init(this)
        CrashReporter.init(this)
        val gson = Gson()
        appContainer = AppContainer(this, gson, AppPreferences(this), CacheStore(this, gson), RetrofitClient.apiService)
        isInitialized = true
        WorkManager.getInstance(this).apply {
            enqueueUniquePeriodicWork("data_sync", ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequestBuilder<DataSyncWorker>(6, TimeUnit.HOURS).build())
            enqueueUniquePeriodicWork("smart_refill", ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequestBuilder<SmartRefillWorker>(1, TimeUnit.DAYS).build())
            enqueueUniquePeriodicWork("subscription_reminder", ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequestBuilder<SubscriptionReminderWorker>(1, TimeUnit.DAYS).build())
        }
        ShortcutHelper.publishHydrationShortcut(this)
    }
}
