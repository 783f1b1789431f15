/*
 * Immutable data class pairing an id with a full name and role.
 */
package com.example.aqualiteapp.models

data class TypingIndicator(
    val id: Int,
    val full_name: String,
    val role: String
)
