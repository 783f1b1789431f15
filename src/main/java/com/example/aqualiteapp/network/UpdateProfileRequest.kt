/*
 * Groups name, phone and email; each is required and non-nullable.
 */
package com.example.aqualiteapp.network

data class UpdateProfileRequest(
    val full_name: String,
    val phone: String,
    val email: String
)
