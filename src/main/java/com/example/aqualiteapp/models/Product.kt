/*
 * Immutable catalogue product with a required unit_price and optional sale_price and old_price.
 */
package com.example.aqualiteapp.models

/**
 * Only id, name, bottle_size and unit_price must be given; the rest default, such as product_type
 * to "water" and stock to 0.
 */
data class Product(
    val id: Int,
    val name: String,
    val bottle_size: String,
    val unit_price: Double,
    val sale_price: Double? = null,
    val old_price: Double? = null,
    val product_type: String = "water",
    val description: String = "",
    val image_url: String = "",
    val stock: Int = 0,
    val sort_order: Int = 0,
    val is_active: Boolean = true
)
