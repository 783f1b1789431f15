/*
 * Revenue, expense and profit totals; the per-category breakdown defaults to an empty list.
 */
package com.example.aqualiteapp.models

data class FinanceSummary(
    val revenue: Double,
    val expense: Double,
    val profit: Double,
    val summary_by_category: List<Map<String, Any>> = emptyList()
)
