package com.example.aqualiteapp.models

// ─── CartItem ─────────────────────────────────────────────────────────────────

data class CartItem(
    val product_id: Int? = null,
    val name: String? = null,
    val product_type: String? = null,
    val bottle_size: String? = null,
    var quantity: Int = 1,
    val unit_price: Double? = null,
    val notes: String? = null,
    val id: Int = 0
)
