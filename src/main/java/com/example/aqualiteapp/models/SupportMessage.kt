/*
 * Holds one message text and sender role; ids and timestamp are optional.
 */
package com.example.aqualiteapp.models

data class SupportMessage(
    val id: Int? = null,
    val ticket_id: Int? = null,
    val sender_id: Int? = null,
    val sender_role: String,
    val message: String,
    val created_at: String? = null
)
