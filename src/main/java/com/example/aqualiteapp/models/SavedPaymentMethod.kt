/*
 * Holds one stored payment option as an immutable value; only id, method and label must be given,
 * and all others have defaults.
 */
package com.example.aqualiteapp.models

data class SavedPaymentMethod(
    val id: String,
    val method: String,
    val label: String,
    val type: String = "",
    val brand_or_masked: String? = null,
    val expiry: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val masked_pan: String? = null,
    val card_brand: String? = null,
    val card_exp_month: Int? = null,
    val card_exp_year: Int? = null,
    val is_default: Boolean = false,
    val is_active: Boolean = true
)
