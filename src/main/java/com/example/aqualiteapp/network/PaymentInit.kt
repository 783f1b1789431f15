/*
 * Result of starting a payment, where every field is nullable and may be absent.
 */
package com.example.aqualiteapp.network

data class PaymentInit(
    val checkout_url: String? = null,
    val ussd_code: String? = null,
    val order_id: Int? = null,
    val message: String? = null,
)
