package com.example.aqualiteapp.features.chat

import com.example.aqualiteapp.network.RetrofitClient

class ChatMessageSender(private val activity: ChatActivity, private val payload: HashMap<String, Any>) {
    /**
     * Errors are swallowed, so the caller cannot tell whether sending failed.
     */
    suspend fun execute() = try { RetrofitClient.apiService.postChatMessage(activity.roomId, payload) } catch(_: Exception) {}
}
