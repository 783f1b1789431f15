/*
 * Contact where only id and full_name are required.
 */
package com.example.aqualiteapp.models

/**
 * isSelected is the only var; it is a constructor property, so changing it changes equals and
 * hashCode.
 */
data class UserContact(
    val id: Int,
    val full_name: String,
    val email: String? = null,
    val phone: String? = null,
    val role: String? = null,
    var isSelected: Boolean = false
)
