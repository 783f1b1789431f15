/*
 * Payment state for one order: the order id and status are required, while the message and
 * transaction id are optional.
 */
package com.example.aqualiteapp.network

data class PaymentStatus(
    val order_id: Int,
    val status: String,
    val message: String? = null,
    val transaction_id: String? = null,
)
