/*
 * Pairs a seller and a product with its on_hand count and reorder_at threshold; the seller, size
 * and product names may be null.
 */
package com.example.aqualiteapp.models

data class LowStockItem(
    val id: Int,
    val seller_id: Int,
    val seller_name: String? = null,
    val product_id: Int,
    val bottle_size: String? = null,
    val product_name: String? = null,
    val on_hand: Int,
    val reorder_at: Int
)
