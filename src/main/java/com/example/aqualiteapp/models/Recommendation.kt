package com.example.aqualiteapp.models

// A recommended bottle size with the reason for recommending it.
data class Recommendation(
    val id: Int,
    val bottle_size: String,
    val reason: String,
    val unit_price: Double = 0.0
)
