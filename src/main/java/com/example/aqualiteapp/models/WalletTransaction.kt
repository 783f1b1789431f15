/*
 * Records one change to a customer's wallet balance, optionally linked by ref_id.
 */
package com.example.aqualiteapp.models

data class WalletTransaction(
    val id: Int,
    val customer_id: Int,
    val delta: Double,
    val reason: String,
    val ref_id: Int? = null,
    val created_at: String
)
