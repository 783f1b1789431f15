package com.example.aqualiteapp.models

// ─── Inventory ───────────────────────────────────────────────────────────────

data class Bottle(
    val id: Int,
    val qr_code: String,
    val product_id: Int,
    val product_name: String? = null,
    val bottle_size: String? = null,
    val seller_id: Int? = null,
    val seller_name: String? = null,
    val status: String,
    val last_order_id: Int? = null,
    val notes: String? = null
)
