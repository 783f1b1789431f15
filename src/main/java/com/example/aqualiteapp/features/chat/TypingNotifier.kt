/*
 * Calls the typing endpoint for the activity's room, discarding the response and any exception.
 */
package com.example.aqualiteapp.features.chat

import com.example.aqualiteapp.network.RetrofitClient

class TypingNotifier(private val activity: ChatActivity) {
    suspend fun execute() { try { RetrofitClient.apiService.typingChat(activity.roomId) } catch(_: Exception) {} }
}
