/*
 * Immutable search result where only id is required; price and score default to zero.
 */
package com.example.aqualiteapp.models

data class SearchHit(
    val id: Int,
    val name: String? = null,
    val bottle_size: String? = null,
    val unit_price: Double = 0.0,
    val image_url: String? = null,
    val score: Int = 0
)
