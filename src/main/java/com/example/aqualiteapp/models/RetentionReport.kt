/*
 * Monthly customer, returning-buyer and cancellation buckets, each defaulting empty, plus a
 * ghost_pending count.
 */
package com.example.aqualiteapp.models

data class RetentionReport(
    val monthly_customers: List<MonthlyBucket> = emptyList(),
    val returning_buyers: List<MonthlyBucket> = emptyList(),
    val cancellations: List<MonthlyBucket> = emptyList(),
    val ghost_pending: Int = 0
)
