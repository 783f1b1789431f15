package com.example.aqualiteapp.features.chat

import com.example.aqualiteapp.network.RetrofitClient

internal class BlockUserCall(private val id: Int) {
    /**
     * Any exception is swallowed, so a failed request returns Unit.
     */
    suspend fun execute() = try {
        RetrofitClient.apiService.blockUser(mapOf("user_id" to id))
    } catch (e: Exception) {
        Unit
    }
}
