/*
 * Holds one order as an immutable value, grouping the parties, customer contact, product, status,
 * delivery details and creation time; nothing here computes or checks these values.
 */
package com.example.aqualiteapp.models

/**
 * Every field without a default must be passed, even nullable ones such as customer_id, seller_id,
 * email and notes; total_amount is stored as given, not derived from quantity and unit_price.
 */
data class Order(
    val id: Int,
    val customer_id: Int?,
    val seller_id: Int?,

    // 1. Core IDs and Partners
    val driver_id: Int? = null,
    val customer_name: String? = null,
    val seller_name: String? = null,
    val driver_name: String? = null,

    // 2. Customer Info
    val full_name: String,
    val phone: String,
    val email: String?,
    val area: String,
    val address: String,

    // 3. Product Info
    val delivery_time: String,
    val bottle_size: String,
    val quantity: Int,
    val unit_price: Double,
    val total_amount: Double,
    val notes: String?,

    // 4. Status and Logistics
    val status: String,
    val payment_status: String,
    val rating: Int? = null,
    val tracking_status: String? = null,
    val seller_lat: Double? = null,
    val seller_lng: Double? = null,
    val estimated_minutes: Int? = null,

    // 5. Delivery fields
    val has_elevator: Boolean = false,
    val floor: Int? = null,
    val delivery_fee: Double = 0.0,
    val qr_token: String? = null,
    val signature_b64: String? = null,
    val photo_url: String? = null,
    val bottles_scanned: String? = null,

    // 6. Timestamps
    val created_at: String
)
