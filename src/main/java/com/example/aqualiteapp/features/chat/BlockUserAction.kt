package com.example.aqualiteapp.features.chat

import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class BlockUserAction(private val activity: ChatActivity, private val id: Int) {
    suspend fun execute() {
        val ok = withContext(Dispatchers.IO) { BlockUserCall(id).execute() }
        // Runs on the caller's context after the IO call, and tells whether blocking succeeded.
        Toast.makeText(activity, if (ok) "Blocked" else "Could not block user", Toast.LENGTH_SHORT).show()
    }
}
