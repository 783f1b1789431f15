/*
 * A request body that carries the email address of a password reset request.
 */
package com.example.aqualiteapp.network

data class ForgotPasswordRequest(
    val email: String
)
