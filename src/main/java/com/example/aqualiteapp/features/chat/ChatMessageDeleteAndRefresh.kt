package com.example.aqualiteapp.features.chat

import android.widget.Toast
import com.example.aqualiteapp.models.ChatMessageV2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChatMessageDeleteAndRefresh(private val activity: ChatActivity, private val msg: ChatMessageV2) {
    suspend fun execute() {
        // Refresh runs after the delete finishes, on the caller's context; a failed delete is
        // reported first.
        val ok = withContext(Dispatchers.IO) { try { ChatMessageDeleteRequest(msg).execute().isSuccessful } catch (e: Exception) { false } }
        if (!ok) Toast.makeText(activity, "Delete failed", Toast.LENGTH_SHORT).show()
        activity.refresh()
    }
}
