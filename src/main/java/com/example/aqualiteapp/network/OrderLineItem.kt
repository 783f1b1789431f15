/*
 * One order line naming a product or a bottle size, with quantity defaulting to one.
 */
package com.example.aqualiteapp.network

data class OrderLineItem(
    val product_id: Int? = null,
    val bottle_size: String? = null,
    val quantity: Int = 1,
    val unit_price: Double? = null
)
