package com.example.aqualiteapp.models

// A realtime event: topic, event name, optional payload and timestamp.
data class RealtimeEvent(
    val id: Long,
    val topic: String,
    val event: String,
    val data: Map<String, Any?>? = null,
    val ts: Long = 0
)
