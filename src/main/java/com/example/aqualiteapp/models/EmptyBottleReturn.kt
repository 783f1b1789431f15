/*
 * Records empty bottles collected by size and quantity; order_id and notes are optional.
 */
package com.example.aqualiteapp.models

data class EmptyBottleReturn(
    val id: Int,
    val order_id: Int? = null,
    val size: String,
    val quantity: Int,
    val collected_at: String,
    val notes: String? = null
)
