/*
 * Turns wishlist API responses into Resource values: getAll reads the "items" array into
 * WishlistItem objects, and toggle reads the "wishlisted" flag after a toggle request. Any
 * exception thrown along the way becomes Resource.Error.
 */
package com.example.aqualiteapp.data.repository

import com.example.aqualiteapp.core.Resource
import com.example.aqualiteapp.models.WishlistItem
import com.example.aqualiteapp.network.ApiService
import com.example.aqualiteapp.network.JsonExt
import com.google.gson.reflect.TypeToken

/** Wishlist access: loads the current items and toggles a product in or out. */
class WishlistRepository(private val api: ApiService) {

    suspend fun getAll(): Resource<List<WishlistItem>> = try {
        val resp = api.getWishlist()
        val body = resp.body()
        // A non-2xx status and a missing body both report the HTTP code, e.g. "Server error: 500".
        if (!resp.isSuccessful || body == null) {
            Resource.Error("Server error: ${resp.code()}")
        } else {
            val ok = body.has("success") && body.get("success").asBoolean
            // Fails only when "success" is not true and "items" is absent, so {"success": false,
            // "items": []} still yields Success with an empty list.
            if (!ok && !body.has("items")) {
                Resource.Error(body.get("message")?.asString ?: "Failed to load wishlist")
            } else {
                val items = if (body.has("items") && !body.get("items").isJsonNull) {
                    val type = object : TypeToken<List<WishlistItem>>() {}.type
                    // A malformed items array is treated as an empty list, not as an error.
                    runCatching { JsonExt.gson.fromJson<List<WishlistItem>>(body.get("items"), type) }
                        .getOrNull() ?: emptyList()
                } else emptyList()
                Resource.Success(items)
            }
        }
    } catch (e: Exception) {
        Resource.Error(e.message ?: "Network error", null, e)
    }

    /** Returns the new "wishlisted" state (true → now in wishlist, false → removed). */
    suspend fun toggle(productId: Int): Resource<Boolean> = try {
        val resp = api.toggleWishlist(mapOf("product_id" to productId))
        val body = resp.body()
        if (resp.isSuccessful && body != null && body.has("success") && body.get("success").asBoolean) {
            // A missing or JSON-null "wishlisted" field is read as true, meaning the product is
            // taken to be added.
            val state = body.get("wishlisted")?.takeIf { !it.isJsonNull }?.asBoolean ?: true
            Resource.Success(state)
        } else Resource.Error(body?.get("message")?.asString ?: "Toggle failed")
    } catch (e: Exception) {
        Resource.Error(e.message ?: "Network error", null, e)
    }
}
