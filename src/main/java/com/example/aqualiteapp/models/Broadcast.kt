package com.example.aqualiteapp.models

// ─── Broadcast ────────────────────────────────────────────────────────────────

data class Broadcast(
    val id: Int,
    val title: String,
    val body: String,
    val audience: String,
    val created_at: String
)
