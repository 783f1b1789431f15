/*
 * Holds loyalty points, tier, balance and referral figures; omitted arguments default to null, 0.0
 * or 0.
 */
package com.example.aqualiteapp.models

data class LoyaltyData(
    val points: Int,
    val tier: String? = null,
    val balance: Double = 0.0,
    val referral_code: String? = null,
    val referrals_count: Int = 0
)
