/*
 * Holds one chat message; id and created_at default to null, so a message can be built without
 * them.
 */
package com.example.aqualiteapp.models

data class ChatMessage(
    val id: Int? = null,
    val order_id: Int,
    val sender: String,
    val message: String,
    val created_at: String? = null
)
