/*
 * Holds a placed order's id and cost breakdown; any amount left unset defaults to zero, and the QR
 * token may be absent.
 */
package com.example.aqualiteapp.network

data class OrderPlaceResult(
    val order_id: Int,
    val discount: Double = 0.0,
    val delivery_fee: Double = 0.0,
    val subtotal: Double = 0.0,
    val total: Double = 0.0,
    val qr_token: String? = null
)
