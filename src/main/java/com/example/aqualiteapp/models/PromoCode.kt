package com.example.aqualiteapp.models

// ── Models: PromoCode ────────────────────────────────────────────
data class PromoCode(
    val id: Int? = null,
    val code: String,
    val type: String,
    val value: Double,
    val min_order: Double = 0.0,
    val max_uses: Int? = null,
    val used_count: Int = 0,
    val starts_at: String? = null,
    val expires_at: String? = null,
    val is_active: Boolean = true
)
