package com.example.aqualiteapp.features.chat

import com.example.aqualiteapp.models.ChatMessageV2
import com.example.aqualiteapp.network.RetrofitClient

class ChatMessageDeleteRequest(private val msg: ChatMessageV2) {
    /**
     * Errors are swallowed, so a failed delete looks like success.
     */
    suspend fun execute() = try { RetrofitClient.apiService.deleteChatMessage(msg.id) } catch(_: Exception) {}
}
