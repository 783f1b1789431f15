/*
 * Registration fields: full name, email, phone and password, all required and non-null.
 */
package com.example.aqualiteapp.network

data class RegisterRequest(
    val full_name: String,
    val email: String,
    val phone: String,
    val password: String,
)
