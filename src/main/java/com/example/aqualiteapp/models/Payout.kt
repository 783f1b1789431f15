/*
 * Immutable payout record for a seller, linked by seller_id, with method and status kept as
 * strings.
 */
package com.example.aqualiteapp.models

/**
 * Unlike Payment, method is required here, while ref and paid_at default to null.
 */
data class Payout(
    val id          : Int,
    val seller_id   : Int,
    val seller_name : String? = null,
    val seller_phone: String? = null,
    val amount      : Double,
    val method      : String,
    val phone       : String? = null,
    val status      : String,
    val ref         : String? = null,
    val created_at  : String,
    val paid_at     : String? = null
)
