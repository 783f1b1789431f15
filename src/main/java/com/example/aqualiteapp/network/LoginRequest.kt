package com.example.aqualiteapp.network

// =========================================================================================
//  REQUEST MODELS
// =========================================================================================

data class LoginRequest(
    val login: String,
    val password: String
)
