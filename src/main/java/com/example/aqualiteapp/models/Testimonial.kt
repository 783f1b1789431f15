package com.example.aqualiteapp.models

/**
 * All fields default, so empty instances build; photoUrl stays null without photo.
 */
data class Testimonial(
    val id: Int = 0,
    val name: String = "",
    val body: String = "",
    val photoUrl: String? = null
)
