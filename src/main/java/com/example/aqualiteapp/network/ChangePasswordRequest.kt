/*
 * Holds the current and new password as two strings with snake_case field names.
 */
package com.example.aqualiteapp.network

data class ChangePasswordRequest(
    val current_password: String,
    val new_password: String
)
