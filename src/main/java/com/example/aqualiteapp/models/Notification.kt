/*
 * Holds one notification's title, body and type; is_read defaults to false and ref_id to null,
 * while created_at must always be given.
 */
package com.example.aqualiteapp.models

data class Notification(
    val id: Int,
    val user_id: Int,
    val title: String,
    val body: String,
    val type: String,
    val ref_id: Int? = null,
    val is_read: Boolean = false,
    val created_at: String
)
