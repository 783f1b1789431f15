/*
 * Describes one stop of a RoutePlan; status starts as "pending", and coordinates may be null.
 */
package com.example.aqualiteapp.models

data class RouteStop(
    val id: Int,
    val order_id: Int? = null,
    val sequence: Int,
    val eta_minutes: Int,
    val distance_from_prev_km: Double,
    val lat: Double? = null,
    val lng: Double? = null,
    val status: String = "pending"
)
