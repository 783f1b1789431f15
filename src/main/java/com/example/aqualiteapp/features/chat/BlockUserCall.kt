package com.example.aqualiteapp.features.chat

import com.example.aqualiteapp.network.RetrofitClient

internal class BlockUserCall(private val id: Int) {
    /**
     * Returns whether the server blocked the user; a thrown exception or a refused request gives
     * false, so the caller can report it.
     */
    suspend fun execute() = try {
        RetrofitClient.apiService.blockUser(mapOf("user_id" to id)).isSuccessful
    } catch (e: Exception) {
        false
    }
}
