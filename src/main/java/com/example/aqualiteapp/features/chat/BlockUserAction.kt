package com.example.aqualiteapp.features.chat

import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class BlockUserAction(private val activity: ChatActivity, private val id: Int) {
    suspend fun execute() {
        withContext(Dispatchers.IO) { BlockUserCall(id).execute() }
        // Runs on the caller's context after the IO call, whether or not blocking succeeded.
        Toast.makeText(activity, "Blocked", Toast.LENGTH_SHORT).show()
    }
}
