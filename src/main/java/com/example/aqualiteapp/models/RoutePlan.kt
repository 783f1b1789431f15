/*
 * Describes one planned route with its totals and its stops list, which is empty unless given.
 */
package com.example.aqualiteapp.models

data class RoutePlan(
    val id: Int,
    val driver_id: Int? = null,
    val planned_for: String,
    val total_distance_km: Double,
    val total_minutes: Int,
    val co2_kg: Double,
    val is_ai_optimized: Boolean = false,
    val stops: List<RouteStop> = emptyList()
)
