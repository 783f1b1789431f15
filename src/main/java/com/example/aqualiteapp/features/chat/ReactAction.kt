package com.example.aqualiteapp.features.chat

import com.example.aqualiteapp.models.ChatMessageV2
import com.example.aqualiteapp.network.RetrofitClient

/**
 * Sends an emoji reaction for a message of this chat room.
 */
internal class ReactAction(
    private val activity: ChatActivity,
    private val msg: ChatMessageV2,
    private val emoji: String,
) {
    suspend fun execute() = try {
        // Room id comes from the activity, not msg; any failure yields Unit instead.
        RetrofitClient.apiService.reactChat(
            activity.roomId,
            mapOf("message_id" to msg.id, "emoji" to emoji),
        )
    } catch (e: Exception) {
        Unit
    }
}
