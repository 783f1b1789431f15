/*
 * Immutable payment record tied to an order by order_id, with timestamps kept as strings.
 */
package com.example.aqualiteapp.models

/**
 * mpesa_receipt and paid_at have no default, so callers must pass them, even when null.
 */
data class Payment(
    val id             : Int,
    val order_id       : Int,
    val customer_name  : String? = null,
    val customer_phone : String? = null,
    val amount         : Double,
    val mpesa_receipt  : String?,
    val status         : String,
    val paid_at        : String?,
    val created_at     : String,
    val method         : String? = null,
    val bottle_size    : String? = null
)
