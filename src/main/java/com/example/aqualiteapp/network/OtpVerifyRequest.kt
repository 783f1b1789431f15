/*
 * Carries the phone, entered code and purpose for OTP verification; the name is optional and the
 * device defaults to "android".
 */
package com.example.aqualiteapp.network

data class OtpVerifyRequest(
    val phone: String,
    val code: String,
    val purpose: String = "login",
    val full_name: String? = null,
    val device: String = "android",
)
