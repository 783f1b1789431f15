/*
 * Calls the abandoned-cart recovery endpoint and turns any thrown failure into null.
 */
package com.example.aqualiteapp.fragments

import com.example.aqualiteapp.network.RetrofitClient

internal suspend fun HomeFragment.abandonedCartFetch() =
    runCatching { RetrofitClient.apiService.recoverAbandonedCart() }.getOrNull()
