/*
 * Holds one member of a room: user, contact details, roles and an admin flag; every property has a
 * default.
 */
package com.example.aqualiteapp.models

data class GroupParticipant(
    val participant_id: Int = 0,
    val room_id: Int = 0,
    val user_id: Int = 0,
    val full_name: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val role_in_room: String? = null,
    val system_role: String? = null,
    val is_admin: Boolean = false,
    val created_at: String? = null
)
