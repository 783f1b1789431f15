/*
 * Holds the payment screen's state, starting from an initiating placeholder.
 */
package com.example.aqualiteapp.features.payment

data class PaymentStatusUiState(
    val status: String = "initiating",
    val message: String = "Sending payment request...",
    val transactionId: String? = null,
    val amount: Double = 0.0
)
