/*
 * Sends the item's product id, or 0 when it is null, with newQty to the add-to-cart endpoint,
 * returning Retrofit's response or null if the call throws.
 */
package com.example.aqualiteapp

import com.example.aqualiteapp.models.CartItem
import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.JsonObject
import retrofit2.Response

suspend fun addToCartWithQuantity(item: CartItem, newQty: Int): Response<JsonObject>? {
    return try {
        val payload = mapOf(
            "product_id" to (item.product_id ?: 0),
            "quantity" to newQty
        )
        RetrofitClient.apiService.addToCart(payload)
    } catch (_: Exception) {
        null
    }
}
