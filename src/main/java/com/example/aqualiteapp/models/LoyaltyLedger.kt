/*
 * Records one loyalty entry whose Int delta is the points change, with its reason; ref_id and
 * created_at may be null.
 */
package com.example.aqualiteapp.models

data class LoyaltyLedger(
    val id: Int,
    val delta: Int,
    val reason: String,
    val ref_id: Int? = null,
    val created_at: String? = null
)
