package com.example.aqualiteapp.features.chat

import com.example.aqualiteapp.network.RetrofitClient

/**
 * Marks every loaded message of the room as delivered, one request per
 * message; the first failure stops the remaining requests.
 */
internal class MarkDeliveredAction(private val activity: ChatActivity) {
    suspend fun execute() {
        // Ids are taken before any request; if reading msgs throws, nothing is sent.
        val ids = try { activity.msgs.map { it.id } } catch (e: Exception) { return }
        try {
            // Requests run one after another, not in parallel.
            ids.forEach { id ->
                RetrofitClient.apiService.markDelivered(
                    activity.roomId,
                    mapOf("message_id" to id),
                )
            }
        } catch (e: Exception) {
            // best effort; failures are ignored
        }
    }
}
