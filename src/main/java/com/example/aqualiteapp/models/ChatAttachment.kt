package com.example.aqualiteapp.models

// ─── Chat Attachment ─────────────────────────────────────────────────────────

data class ChatAttachment(
    val url: String,
    val type: String
)
