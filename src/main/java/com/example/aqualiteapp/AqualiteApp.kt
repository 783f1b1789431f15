package com.example.aqualiteapp

import android.app.Application
import com.example.aqualiteapp.data.local.AppPreferences
import com.example.aqualiteapp.data.local.CacheStore
import com.example.aqualiteapp.di.AppContainer
import com.example.aqualiteapp.network.RetrofitClient
import com.example.aqualiteapp.utils.CrashReporter
import com.google.gson.Gson

/**
 * The application: builds the dependency container once, at start, and reports when it is ready.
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
    }
}
