package com.example.aqualiteapp.models

/**
 * Model for intake records History
 */
data class IntakeRecord(
    val timestamp: Long,
    val amountMl: Int,
    val type: String = "water"
)
