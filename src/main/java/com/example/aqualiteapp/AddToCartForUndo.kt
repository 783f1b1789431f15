package com.example.aqualiteapp

import com.example.aqualiteapp.models.CartItem
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.JsonObject
import retrofit2.Response

/**
 * Re-adds a removed cart item with its original quantity. Returns the raw
 * [Response] from Retrofit, or null if the call throws.
 */
internal suspend fun addToCartForUndo(item: CartItem): Response<JsonObject>? {
    return try {
        // A null product_id is sent as 0, and the item's own quantity is restored rather than 1.
        val payload = mapOf(
            "product_id" to (item.product_id ?: 0),
            "quantity" to item.quantity
        )
        RetrofitClient.apiService.addToCart(payload)
    } catch (_: Exception) {
        null
    }
}
