/*
 * Generic envelope for server replies: a success flag and message, plus optional payload fields,
 * including a typed `data` slot. Each optional field defaults to null, so only the fields a reply
 * uses need setting.
 */
package com.example.aqualiteapp.models

data class ApiResponse<T>(
    val success: Boolean,
    val message: String,
    val user: User? = null,
    val users: List<User>? = null,
    val orders: List<Order>? = null,
    val payments: List<Payment>? = null,
    val targets: List<Target>? = null,
    val addresses: List<Address>? = null,
    val token: String? = null,
    val order_id: Int? = null,
    val data: T? = null
)
