package com.example.aqualiteapp.network

// =========================================================================================
//  REQUEST MODELS
// =========================================================================================

data class DeviceTokenRequest(
    val fcm_token: String,
    val platform: String = "android"
)
