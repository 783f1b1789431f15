/*
 * Calls the typing endpoint for the activity's current room.
 */
package com.example.aqualiteapp.features.chat

import com.example.aqualiteapp.network.RetrofitClient
import com.google.gson.JsonObject
import retrofit2.Response

class ChatRoomTypingRequest(private val activity: ChatActivity) {
    /**
     * A thrown exception yields null rather than a response.
     */
    suspend fun execute(): Response<JsonObject>? = try { RetrofitClient.apiService.typingChat(activity.roomId) } catch(_: Exception) { null }
}
