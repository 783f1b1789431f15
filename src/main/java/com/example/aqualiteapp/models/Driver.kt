/*
 * Immutable driver record; only id and user_id are required, the rest default to null, offline, a
 * 5.0 rating and zero trips.
 */
package com.example.aqualiteapp.models

data class Driver(
    val id: Int,
    val user_id: Int,
    val full_name: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val plate: String? = null,
    val vehicle_type: String? = null,
    val is_online: Boolean = false,
    val rating: Double = 5.0,
    val total_trips: Int = 0,
    val last_lat: Double? = null,
    val last_lng: Double? = null
)
