/*
 * Holds a phone number and OTP purpose, with purpose defaulting to "login".
 */
package com.example.aqualiteapp.network

data class OtpRequestBody(val phone: String, val purpose: String = "login")
