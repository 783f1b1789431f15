/*
 * Immutable expense record; every field must be passed, though note may be null.
 */
package com.example.aqualiteapp.models

data class Expense(
    val id: Int,
    val category: String,
    val amount: Double,
    val note: String?,
    val created_at: String
)
