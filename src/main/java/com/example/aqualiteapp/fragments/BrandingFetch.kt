/*
 * Fetches branding and returns null instead of letting any thrown Exception propagate.
 */
package com.example.aqualiteapp.fragments

import com.example.aqualiteapp.network.RetrofitClient

internal suspend fun HomeFragment.brandingFetch() = try { RetrofitClient.apiService.getBranding() } catch (e: Exception) { null }
