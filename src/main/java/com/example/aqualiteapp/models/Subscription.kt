/*
 * Holds one recurring delivery subscription as plain data; unless given, status is "active",
 * delivery time "ASAP", notes empty and skipped count zero.
 */
package com.example.aqualiteapp.models

data class Subscription(
    val id: Int,
    val customer_id: Int,

    val bottle_size: String,
    val quantity: Int,
    val frequency: String,

    val delivery_day: String? = null,
    val delivery_time: String? = "ASAP",
    val address_id: Int? = null,

    val notes: String? = "",

    val status: String = "active",
    val next_delivery: String? = null,

    val paused_at: String? = null,
    val skipped_count: Int = 0,

    val created_at: String? = null
)
