/*
 * Describes stock of one product: an on-hand count and a reorder threshold that defaults to 10.
 */
package com.example.aqualiteapp.models

data class InventoryItem(
    val id: Int,
    val seller_id: Int? = null,
    val seller_name: String? = null,
    val product_id: Int,
    val name: String? = null,
    val bottle_size: String? = null,
    val on_hand: Int,
    val reorder_at: Int = 10
)
