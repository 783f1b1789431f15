/*
 * Requests the cart from the API. An exception becomes null, while HTTP error statuses still come
 * back as a Response.
 */
package com.example.aqualiteapp

import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.JsonObject
import retrofit2.Response

suspend fun fetchCart(): Response<JsonObject>? {
    return try {
        RetrofitClient.apiService.getCart()
    } catch (_: Exception) {
        null
    }
}
