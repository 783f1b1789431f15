/*
 * Builds and holds the app's shared data layer from one Application, Gson, AppPreferences,
 * CacheStore and ApiService. The session manager and analytics wrapper are created when the
 * container is constructed. Each repository is built on first access and then reused, so every
 * caller gets the same instance. Repositories receive the same api, cacheStore, gson and
 * sessionManager objects, so any state held in those is shared between them.
 */
package com.example.aqualiteapp.di

import android.app.Application
import com.example.aqualiteapp.data.local.AppPreferences
import com.example.aqualiteapp.data.local.CacheStore
import com.example.aqualiteapp.data.repository.AuthRepository
import com.example.aqualiteapp.data.repository.CartRepository
import com.example.aqualiteapp.data.repository.ChatRepository
import com.example.aqualiteapp.data.repository.HydrationRepository
import com.example.aqualiteapp.data.repository.LoyaltyRepository
import com.example.aqualiteapp.data.repository.NotificationRepository
import com.example.aqualiteapp.data.repository.OrderRepository
import com.example.aqualiteapp.data.repository.PaymentMethodsRepository
import com.example.aqualiteapp.data.repository.PaymentRepository
import com.example.aqualiteapp.data.repository.RealtimeClient
import com.example.aqualiteapp.data.repository.SearchRepository
import com.example.aqualiteapp.data.repository.SubscriptionActionsRepository
import com.example.aqualiteapp.data.repository.SubscriptionRepository
import com.example.aqualiteapp.data.repository.TrackingRepository
import com.example.aqualiteapp.data.repository.WishlistRepository
import com.example.aqualiteapp.network.ApiService
import com.example.aqualiteapp.utils.SessionManager
import com.google.gson.Gson

/**
 * AppContainer — central DI root. Wires together all data sources and repositories;
 * repositories are created lazily on first access.
 */
class AppContainer(
    /** Application context — used to build the session manager, analytics and hydration repository. */
    val application: Application,
    /** JSON serializer — passed to OrderRepository and ChatRepository. */
    val gson: Gson,
    /** App preferences. */
    val appPreferences: AppPreferences,
    /** Local cache — passed to OrderRepository, CartRepository and ChatRepository. */
    val cacheStore: CacheStore,
    /** ApiService — used by the network repositories. */
    val api: ApiService
) {

    /** SessionManager for user/session management. */
    val sessionManager: SessionManager = SessionManager(application)

    /** Analytics event logger. */
    val analyticsClient: AnalyticsClientWrapper = AnalyticsClientWrapper(application)

    /**
     * Kotlin's default lazy is synchronized, so concurrent first accesses still create only one
     * AuthRepository. It shares sessionManager and appPreferences with the other repositories.
     */
    val authRepository by lazy { AuthRepository(api, sessionManager, appPreferences) }
    /**
     * Order and chat repositories both get cacheStore, gson and sessionManager, so both work
     * against the same cache and session objects.
     */
    val orderRepository by lazy { OrderRepository(api, cacheStore, gson, sessionManager) }
    val cartRepository by lazy { CartRepository(api, cacheStore) }
    /**
     * The payment, subscription, loyalty and tracking repositories take only api and
     * sessionManager.
     */
    val paymentRepository by lazy { PaymentRepository(api, sessionManager) }
    val chatRepository by lazy { ChatRepository(api, cacheStore, gson, sessionManager) }
    val subscriptionRepository by lazy { SubscriptionRepository(api, sessionManager) }
    val loyaltyRepository by lazy { LoyaltyRepository(api, sessionManager) }
    val trackingRepository by lazy { TrackingRepository(api, sessionManager) }
    val notificationRepository by lazy { NotificationRepository(api, appPreferences, sessionManager) }
    /**
     * These four repositories depend on api alone and take no session or local storage objects.
     */
    val searchRepository by lazy { SearchRepository(api) }
    val wishlistRepository by lazy { WishlistRepository(api) }
    val paymentMethodsRepository by lazy { PaymentMethodsRepository(api) }
    val subscriptionActionsRepository by lazy { SubscriptionActionsRepository(api) }
    /**
     * The realtime client is also lazy, so no instance exists until something first reads this
     * property.
     */
    val realtimeClient by lazy { RealtimeClient(api, sessionManager) }

    /**
     * Unlike the others, this repository is built from the application context alone, without api.
     */
    val hydrationRepository: HydrationRepository by lazy { HydrationRepository(application) }
}
