/*
 * Holds one customer review as an immutable value; only id, customer_id, rating and created_at
 * have no defaults, so callers may omit every other field.
 */
package com.example.aqualiteapp.models

data class Review(
    val id: Int,
    val customer_id: Int,
    val customer_name: String? = null,
    val seller_id: Int? = null,
    val seller_name: String? = null,
    val product_id: Int? = null,
    val product_name: String? = null,
    val order_id: Int? = null,
    val rating: Int,
    val title: String? = null,
    val body: String? = null,
    val is_hidden: Boolean = false,
    val created_at: String
)
