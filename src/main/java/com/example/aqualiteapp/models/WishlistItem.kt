/*
 * Holds one saved wishlist product together with its display and stock details.
 */
package com.example.aqualiteapp.models

/**
 * Only id and product_id are required; is_active is an Int defaulting to 1.
 */
data class WishlistItem(
    val id: Int,
    val product_id: Int,
    val name: String? = null,
    val bottle_size: String? = null,
    val unit_price: Double = 0.0,
    val image_url: String? = null,
    val seller_id: Int? = null,
    val created_at: String? = null,
    val stock: Int = 0,
    val is_active: Int = 1
)
