package com.example.aqualiteapp.network

/**
 * Defaults: currency is KES; phone, email and saved_method_id stay null unless given.
 */
data class MobilePaymentRequest(
    val order_id: Int,
    val method: String,
    val phone: String? = null,
    val email: String? = null,
    val amount: Double,
    val currency: String = "KES",
    val saved_method_id: String? = null // Pass this when using a saved payment method
)
