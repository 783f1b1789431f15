/*
 * Team member record; Gson reads photoUrl from the JSON key photo_url and matches the other fields
 * by name.
 */
package com.example.aqualiteapp.models

import com.google.gson.annotations.SerializedName

data class TeamMember(
    val id: Int = 0,
    val name: String = "",
    val role: String = "",
    @SerializedName("photo_url") val photoUrl: String? = null
)
