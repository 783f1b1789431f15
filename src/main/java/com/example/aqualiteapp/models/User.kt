/*
 * Account record where only id, full_name, email, phone and role must be given.
 */
package com.example.aqualiteapp.models

/**
 * When omitted, is_active is true, is_online false, and referral_code, profile_photo and last_seen
 * are null.
 */
data class User(
    val id: Int,
    val full_name: String,
    val email: String,
    val phone: String,
    val role: String,
    val is_active: Boolean = true,
    val referral_code: String? = null,
    val profile_photo: String? = null,
    val created_at: String = "",
    val is_online: Boolean = false,
    val last_seen: String? = null


)
