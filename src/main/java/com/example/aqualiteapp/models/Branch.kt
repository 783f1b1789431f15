package com.example.aqualiteapp.models

// ─── Branch ──────────────────────────────────────────────────────────────────

data class Branch(
    val id: Int,
    val name: String,
    val city: String,
    val address: String?,
    val manager_id: Int?,
    val manager_name: String? = null,
    val revenue: Double = 0.0,
    val deliveries: Int = 0,
    val is_active: Boolean = true
)
