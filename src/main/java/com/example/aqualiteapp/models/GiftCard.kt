/*
 * Gift card with amount and balance; expires_at defaults to null and is_active to true.
 */
package com.example.aqualiteapp.models

data class GiftCard(
    val id: Int,
    val code: String,
    val amount: Double,
    val balance: Double,
    val expires_at: String? = null,
    val is_active: Boolean = true
)
