/*
 * Address fields to send, with is_default false unless given.
 */
package com.example.aqualiteapp.models

data class AddressRequest(
    val label: String,
    val area: String,
    val address: String,
    val is_default: Boolean = false
)
