/*
 * Requests a reorder prediction and yields null on any thrown failure.
 */
package com.example.aqualiteapp.fragments

import com.example.aqualiteapp.network.RetrofitClient

internal suspend fun HomeFragment.buyAgainFetch() = runCatching { RetrofitClient.apiService.predictReorder() }.getOrNull()
