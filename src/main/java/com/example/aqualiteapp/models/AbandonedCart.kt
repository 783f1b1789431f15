/*
 * Holds one saved cart whose items stay an unparsed JSON string.
 */
package com.example.aqualiteapp.models

data class AbandonedCart(
    val id: Int,
    val items_json: String,   // raw JSON string
    val subtotal: Double,
    val abandoned_at: String,
    val recovered_at: String? = null
)
