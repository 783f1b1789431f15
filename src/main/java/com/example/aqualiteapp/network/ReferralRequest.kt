/*
 * A request body that carries a referral code in its code field.
 */
package com.example.aqualiteapp.network

data class ReferralRequest(
    val code: String
)
