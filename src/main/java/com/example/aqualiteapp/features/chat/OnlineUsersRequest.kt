/*
 * Fetches the online users list from the server.
 */
package com.example.aqualiteapp.features.chat

import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.JsonObject
import retrofit2.Response

class OnlineUsersRequest {
    /**
     * Exceptions yield null instead of a response.
     */
    suspend fun execute(): Response<JsonObject>? = try { RetrofitClient.apiService.getOnlineUsers() } catch(_: Exception) { null }
}
