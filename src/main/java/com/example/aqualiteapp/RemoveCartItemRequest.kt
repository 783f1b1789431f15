package com.example.aqualiteapp

import com.example.aqualiteapp.models.CartItem
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.JsonObject
import retrofit2.Response

// Releases the reservation, then sets the item's cart quantity to zero; any failure yields null.
suspend fun removeCartItemRequest(item: CartItem): Response<JsonObject>? {
    return try {
        // A null product_id is sent as 0 in both requests.
        val body = mapOf("product_id" to (item.product_id ?: 0))
        // This response is discarded; only an exception skips the next call.
        RetrofitClient.apiService.deleteReservation(body)
        val zeroBody = mapOf("product_id" to (item.product_id ?: 0), "quantity" to 0)
        RetrofitClient.apiService.addToCart(zeroBody)
    } catch (_: Exception) {
        null
    }
}
