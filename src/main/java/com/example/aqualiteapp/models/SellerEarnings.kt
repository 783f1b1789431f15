/*
 * Immutable earnings totals whose every field defaults to zero when not supplied.
 */
package com.example.aqualiteapp.models

data class SellerEarnings(
    val gross: Double = 0.0,
    val deliveries: Int = 0,
    val commission: Double = 0.0,
    val net: Double = 0.0,
    val paid_out: Double = 0.0,
    val available: Double = 0.0
)
