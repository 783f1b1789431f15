/*
 * Holds an expense's category and amount, plus a note that defaults to null when omitted.
 */
package com.example.aqualiteapp.network

data class ExpenseRequest(
    val category: String,
    val amount: Double,
    val note: String? = null
)
