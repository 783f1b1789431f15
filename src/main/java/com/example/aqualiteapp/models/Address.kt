/*
 * One customer address, as decoded from the "addresses" response list.
 */
package com.example.aqualiteapp.models

data class Address(
    val id: Int,
    val customer_id: Int,
    val label: String,
    val area: String,
    val address: String,
    val is_default: Boolean,
    val created_at: String
)
