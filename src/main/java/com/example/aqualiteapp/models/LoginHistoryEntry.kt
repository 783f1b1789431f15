package com.example.aqualiteapp.models

// Login history entry
data class LoginHistoryEntry(
    val id: Int,
    val ip: String?,
    val device: String?,
    val success: Boolean,
    val created_at: String
)
