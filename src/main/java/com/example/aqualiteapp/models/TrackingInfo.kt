/*
 * Immutable record of an order's status, with driver position, ETA and last update all optional.
 */
package com.example.aqualiteapp.models

data class TrackingInfo(
    val order_id: Int,
    val status: String,
    val driver_lat: Double? = null,
    val driver_lng: Double? = null,
    val eta_minutes: Int? = null,
    val last_updated: String? = null
)
