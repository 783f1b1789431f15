/*
 * Tells the server the current room's chat was read; any exception is swallowed so the calling
 * coroutine carries on.
 */
package com.example.aqualiteapp.features.chat

import com.example.aqualiteapp.network.RetrofitClient

internal class MarkReadAction(private val activity: ChatActivity) {
    suspend fun execute() {
        try {
            RetrofitClient.apiService.readChat(activity.roomId)
        } catch (e: Exception) {
            // best effort; failures are ignored
        }
    }
}
