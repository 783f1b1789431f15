/*
 * Holds one chat room message, with sender details, body, attachment and reply link all optional.
 */
package com.example.aqualiteapp.models

/**
 * Only id, room_id, sender_id and created_at lack defaults; is_deleted starts false and reactions
 * empty.
 */
data class ChatMessageV2(
    val id: Int,
    val room_id: Int,
    val sender_id: Int,
    val sender_name: String? = null,
    val sender_role: String? = null,
    val sender_photo: String? = null,
    val body: String? = null,
    val attachment_url: String? = null,
    val attachment_type: String? = null,
    val reply_to_id: Int? = null,
    val is_deleted: Boolean = false,
    val created_at: String,
    val reactions: List<Map<String, Any>> = emptyList(),
    val peer_status: String? = null
)
