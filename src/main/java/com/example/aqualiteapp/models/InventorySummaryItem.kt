/*
 * Pairs a status string with an integer field c.
 */
package com.example.aqualiteapp.models

data class InventorySummaryItem(
    val status: String,
    val c: Int
)
