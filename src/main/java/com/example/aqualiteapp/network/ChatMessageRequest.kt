/*
 * A request body that carries one chat message in its message field.
 */
package com.example.aqualiteapp.network

data class ChatMessageRequest(
    val message: String
)
