/*
 * Describes one lab test report; pdf_url and summary may be null.
 */
package com.example.aqualiteapp.models

/**
 * Reports count as active by default.
 */
data class WaterReport(
    val id: Int,
    val title: String,
    val lab_name: String,
    val test_date: String,
    val pdf_url: String?,
    val summary: String?,
    val is_active: Boolean = true
)
