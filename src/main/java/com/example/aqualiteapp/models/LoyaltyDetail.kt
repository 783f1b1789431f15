/*
 * Groups a loyalty summary with ledger and referral lists; every field has a default, so
 * LoyaltyDetail() builds with null loyalty and empty lists.
 */
package com.example.aqualiteapp.models

data class LoyaltyDetail(
    val loyalty: LoyaltyData? = null,
    val ledger: List<LoyaltyLedger> = emptyList(),
    val referrals: List<ReferralUser> = emptyList()
)
