/*
 * Asks the API to recover an abandoned cart. Unlike fetchCart, exceptions propagate to the caller.
 */
package com.example.aqualiteapp

import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.JsonObject
import retrofit2.Response

suspend fun fetchRecoveredCart(): Response<JsonObject> = RetrofitClient.apiService.recoverAbandonedCart()
