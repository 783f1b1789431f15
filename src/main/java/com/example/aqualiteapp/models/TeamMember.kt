package com.example.aqualiteapp.models

/**
 * Every field has a default, so a no-argument constructor also exists.
 */
data class TeamMember(
    val id: Int = 0,
    val name: String = "",
    val role: String = "",
    val photoUrl: String? = null
)
