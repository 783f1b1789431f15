/*
 * One recent order: id, customer name, total amount, status, creation time.
 */
package com.example.aqualiteapp.models

data class RecentOrder(
    val id: Int,
    val full_name: String,
    val total_amount: Double,
    val status: String,
    val created_at: String
)
