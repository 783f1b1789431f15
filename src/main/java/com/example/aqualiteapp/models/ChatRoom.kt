/*
 * Holds one chat room with its flags, its last message and its member count.
 */
package com.example.aqualiteapp.models

/**
 * Only id and type must be given; every boolean flag defaults to false and member_count to 1.
 */
data class ChatRoom(
    val id: Int,
    val type: String,
    val title: String? = null,
    val order_id: Int? = null,
    val is_archived: Boolean = false,
    val last_message: String? = null,
    val is_muted: Boolean = false,
    val is_pinned: Boolean = false,
    val is_starred: Boolean = false,
    val last_read_at: String? = null,
    val role_in_room: String? = null,
    val is_admin: Boolean = false,
    val member_count: Int = 1
)
