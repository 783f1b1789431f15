package com.example.aqualiteapp.features.chat

import com.example.aqualiteapp.network.RetrofitClient

/**
 * Posts an attachment message payload to this chat room.
 */
internal class PostAttachmentAction(private val activity: ChatActivity, private val payload: Map<String, Any>) {
    /**
     * Payload is sent unchanged; any failure is swallowed and the result becomes Unit.
     */
    suspend fun execute() = try {
        RetrofitClient.apiService.postChatMessage(activity.roomId, payload)
    } catch (e: Exception) {
        Unit
    }
}
