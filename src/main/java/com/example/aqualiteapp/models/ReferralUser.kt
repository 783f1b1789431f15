/*
 * A referred user's id and name; creation time may be null.
 */
package com.example.aqualiteapp.models

data class ReferralUser(
    val id: Int,
    val full_name: String,
    val created_at: String? = null
)
