package com.example.aqualiteapp.features.chat

import com.example.aqualiteapp.network.RetrofitClient

class ChatMessageSender(private val activity: ChatActivity, private val payload: Map<String, Any?>) {
    /**
     * Answers whether the server took the message; a refusal or a failed request gives false.
     */
    suspend fun execute() = try { RetrofitClient.apiService.postChatMessage(activity.roomId, payload).isSuccessful } catch(_: Exception) { false }
}
