package com.example.aqualiteapp.features.chat

import com.example.aqualiteapp.models.ChatMessageV2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChatMessageDeleteAndRefresh(private val activity: ChatActivity, private val msg: ChatMessageV2) {
    suspend fun execute() {
        // Refresh runs after the delete finishes, on the caller's context, even if the delete
        // failed.
        withContext(Dispatchers.IO) { ChatMessageDeleteRequest(msg).execute() }; activity.refresh()
    }
}
