package com.example.aqualiteapp.models

/**
 * Model for hydration status
 */
data class HydrationStatus(
    val currentIntakeMl: Int,
    val dailyGoalMl: Int,
    val lastIntakeTime: Long? = null
)
