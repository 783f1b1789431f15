/*
 * Loads and changes the user's cart through the API, and keeps the last cart list from the server
 * in a local cache under one key. getCart writes each successful server list to that cache, and
 * observeCart exposes the cache as a stream. When the server refuses the request or the call
 * throws, getCart falls back to the cached list. clearCart and setQuantity only report success or
 * the server's message and leave the cache untouched, so observers see their effect only after the
 * next getCart.
 */
package com.example.aqualiteapp.data.repository

import com.example.aqualiteapp.core.Resource
import com.example.aqualiteapp.data.local.CacheStore
import com.example.aqualiteapp.models.CartItem
import com.example.aqualiteapp.network.ApiService
import com.example.aqualiteapp.network.JsonExt
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow

class CartRepository(
    private val api: ApiService,
    private val cache: CacheStore
) {
    /**
     * Keeps the generic List<CartItem> type at runtime so the cache can rebuild the list.
     */
    private val cartType = object : TypeToken<List<CartItem>>() {}
    private val CART_KEY = "user_cart_items"

    fun observeCart(): Flow<List<CartItem>?> = cache.observe(CART_KEY, cartType)

    suspend fun getCart(): Resource<List<CartItem>> {
        return try {
            val resp = api.getCart()
            if (resp.isSuccessful) {
                // A missing body or a missing or JSON-null "items" field gives an empty list. A
                // parse failure also ends as an empty list through the outer elvis, and that empty
                // list then replaces the cached cart.
                val items = resp.body()?.let { body ->
                    if (body.has("items") && !body.get("items").isJsonNull) {
                        val listType = object : TypeToken<List<CartItem>>() {}
                        runCatching { JsonExt.gson.fromJson<List<CartItem>>(body.get("items"), listType.type) }.getOrNull()
                    } else emptyList()
                } ?: emptyList()

                cache.put(CART_KEY, items)
                Resource.Success(items)
            } else {
                // Serve the cached cart when the server rejects the request
                cache.get(CART_KEY, cartType)?.let { return Resource.Success(it) }
                Resource.Error(resp.body()?.let { JsonExt.str(it, "message") } ?: "Failed to load cart")
            }
        } catch (e: Exception) {
            // A thrown call, such as one with no network, still returns Success when a cart is
            // cached, so callers cannot tell stale data from fresh.
            cache.get(CART_KEY, cartType)?.let { return Resource.Success(it) }
            Resource.Error(e.message ?: "Network error", cause = e)
        }
    }

    suspend fun clearCart(): Resource<Unit> {
        return try {
            val resp = api.clearCart()
            if (resp.isSuccessful) Resource.Success(Unit)
            else Resource.Error(resp.body()?.let { JsonExt.str(it, "message") } ?: "Failed to clear cart")
        } catch (e: Exception) {
            Resource.Error(e.message ?: "Network error", cause = e)
        }
    }

    suspend fun setQuantity(bottleSize: String, quantity: Int): Resource<Unit> {
        return try {
            // The response body is read only for an error message, never for cart contents.
            val resp = api.addToCart(mapOf("bottle_size" to bottleSize, "quantity" to quantity))
            if (resp.isSuccessful) Resource.Success(Unit)
            else Resource.Error(resp.body()?.let { JsonExt.str(it, "message") } ?: "Failed to update cart")
        } catch (e: Exception) {
            Resource.Error(e.message ?: "Network error", cause = e)
        }
    }
}
