/*
 * Loads, caches and sends the chat messages of one order. The cached list for each order sits
 * under its own key and is stored in the CacheStore as a List<ChatMessage>. getMessages replaces
 * that list with what the server returns. sendMessage appends to it after a successful post.
 * observeMessages reads the same key, and a missing entry becomes an empty list.
 */
package com.example.aqualiteapp.data.repository

import com.example.aqualiteapp.core.Resource
import com.example.aqualiteapp.data.local.CacheStore
import com.example.aqualiteapp.models.ChatMessage
import com.example.aqualiteapp.network.ApiService
import com.example.aqualiteapp.network.ChatMessageRequest
import com.example.aqualiteapp.network.JsonExt
import com.example.aqualiteapp.utils.SessionManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ChatRepository(
    private val api: ApiService,
    private val cache: CacheStore,
    private val gson: Gson,
    private val session: SessionManager
) {
    private val type = object : TypeToken<List<ChatMessage>>() {}
    /**
     * Shared cache key for all three methods; for example, order 42 maps to "messages_42".
     */
    private fun key(orderId: Int) = "messages_$orderId"
    fun observeMessages(orderId: Int): Flow<List<ChatMessage>> = cache.observe(key(orderId), type).map { it ?: emptyList() }

    suspend fun getMessages(orderId: Int): Resource<List<ChatMessage>> {
        return try {
            val resp = api.getMessages(orderId)
            // A non-successful HTTP status returns an error at once and leaves the cache
            // untouched, unlike a thrown exception, which falls back to the cache.
            val list: List<ChatMessage> = if (resp.isSuccessful) {
                val obj = resp.body()
                if (obj != null && obj.has("messages") && !obj["messages"].isJsonNull) {
                    // A malformed list is treated as empty rather than as a network failure
                    runCatching {
                        JsonExt.gson.fromJson<List<ChatMessage>>(obj["messages"], object : TypeToken<List<ChatMessage>>() {}.type)
                    }.getOrNull() ?: emptyList()
                } else emptyList()
            } else return Resource.Error("Request failed (${resp.code()})")
            // A missing "messages" field still lands here, so an
            // empty list replaces whatever was cached; the cache is only read back when a call
            // throws.
            cache.put(key(orderId), list)
            Resource.Success(list)
        } catch (e: Exception) {
            val cached = cache.get(key(orderId), type)
            // An empty cached list counts as no data, so the caller gets an error rather than an
            // empty success.
            if (cached.isNullOrEmpty()) Resource.Error(e.message ?: "Network error", cause = e) else Resource.Success(cached)
        }
    }

    suspend fun sendMessage(orderId: Int, message: String): Resource<Unit> {
        val res: Resource<Unit> = try {
            val r = api.sendMessage(orderId, ChatMessageRequest(message))
            val obj = r.body()
            // Success needs both a successful HTTP status and a body whose "success" field reads
            // true. If that field is not a boolean, the read can throw, which ends up in the catch
            // branch.
            val success = r.isSuccessful && obj != null && obj.has("success") && obj["success"].asBoolean
            if (success) {
                Resource.Success(Unit)
            } else {
                Resource.Error(obj?.get("message")?.asString ?: "Request failed (${r.code()})")
            }
        } catch (e: Exception) { Resource.Error(e.message ?: "Network error", cause = e) }
        // The sent message is appended to the local cache only when the send succeeds
        val cached = cache.get(key(orderId), type) ?: emptyList()
        // The local copy sets only the order id, the sender "customer" and the text, so other
        // ChatMessage fields keep their constructor defaults.
        val local = cached + ChatMessage(order_id = orderId, sender = "customer", message = message)
        if (res is Resource.Success) cache.put(key(orderId), local)
        return res
    }
}
