/*
 * Testimonial record; Gson fills photoUrl from the JSON key photo_url, which may be null.
 */
package com.example.aqualiteapp.models

import com.google.gson.annotations.SerializedName

data class Testimonial(
    val id: Int = 0,
    val name: String = "",
    val body: String = "",
    @SerializedName("photo_url") val photoUrl: String? = null
)
