/*
 * Immutable monthly sales target per seller; achieved bottles and revenue default to zero when not
 * supplied.
 */
package com.example.aqualiteapp.models

data class Target(
    val id: Int,
    val seller_id: Int,
    val seller_name: String?,
    val target_month: String,
    val target_bottles: Int,
    val target_revenue: Double,
    val commission_rate: Double,
    val achieved_bottles: Int = 0,
    val achieved_revenue: Double = 0.0,
    val created_at: String
)
