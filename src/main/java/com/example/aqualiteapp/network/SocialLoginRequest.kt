package com.example.aqualiteapp.network

/**
 * Google sends idToken, Facebook accessToken; the other stays null.
 */
data class SocialLoginRequest(
    val provider: String,
    val idToken: String? = null,
    val accessToken: String? = null
)
