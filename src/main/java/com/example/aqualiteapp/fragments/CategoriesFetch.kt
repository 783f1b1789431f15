/*
 * Returns the raw categories response without catching, so exceptions from the call reach the
 * caller.
 */
package com.example.aqualiteapp.fragments

import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.JsonObject
import retrofit2.Response

internal suspend fun HomeFragment.categoriesFetch(): Response<JsonObject> = RetrofitClient.apiService.getCategories()
