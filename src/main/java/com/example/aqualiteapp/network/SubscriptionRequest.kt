/*
 * Holds a subscription order; bottle size, quantity and frequency are required, the rest default.
 */
package com.example.aqualiteapp.network

data class SubscriptionRequest(
    val bottle_size: String,
    val quantity: Int,
    val frequency: String,
    val delivery_day: String? = null,
    val address_id: Int? = null,
    val delivery_time: String = "ASAP",
    val notes: String = ""
)
