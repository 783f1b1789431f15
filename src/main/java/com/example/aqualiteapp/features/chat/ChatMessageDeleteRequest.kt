package com.example.aqualiteapp.features.chat

import com.example.aqualiteapp.models.ChatMessageV2
import com.example.aqualiteapp.network.RetrofitClient

class ChatMessageDeleteRequest(private val msg: ChatMessageV2) {
    /**
     * Errors are passed on to the caller, so a failed delete does not look like success.
     */
    suspend fun execute() = RetrofitClient.apiService.deleteChatMessage(msg.id)
}
