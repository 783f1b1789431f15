/*
 * Pairs a block record's id with the blocked user's id, full name and role.
 */
package com.example.aqualiteapp.models

data class BlockedUser(
    val id: Int,
    val blocked_id: Int,
    val full_name: String,
    val role: String
)
