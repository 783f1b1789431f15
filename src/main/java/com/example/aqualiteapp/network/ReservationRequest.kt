package com.example.aqualiteapp.network

/**
 * A reservation names a product by id (product detail) or by name (reservation screen).
 */
data class ReservationRequest(
    val productId: Int?,
    val productName: String?,
    val quantity: Int,
    val reservedUntil: String,
    val notes: String = ""
)
