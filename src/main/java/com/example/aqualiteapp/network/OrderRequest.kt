/*
 * Carries customer contact details, delivery address and scheduling choices for placing an order.
 * It has fields for a single product or bottle size with a quantity, and for a list of line items;
 * all of these are nullable.
 */
package com.example.aqualiteapp.network

/**
 * An unset delivery time defaults to ASAP, and the paperless and green-route flags default to
 * false.
 */
data class OrderRequest(
    val full_name: String,
    val phone: String,
    val email: String,
    val area: String,
    val address: String,
    val bottle_size: String? = null,
    val product_id: Int? = null,
    val quantity: Int? = null,
    val promo_code: String? = null,
    val has_elevator: Boolean = false,
    val floor: Int? = null,
    val delivery_time: String = "ASAP",
    val notes: String = "",
    val delivery_window_id: Int? = null,
    val is_paperless: Boolean = false,
    val is_green_route: Boolean = false,
    val empty_bottles_picked: Int = 0,
    val items: List<OrderLineItem>? = null
)
