/*
 * Seller entry with id and full name; c and r default to zero when omitted.
 */
package com.example.aqualiteapp.models

data class TopSeller(
    val id: Int,
    val full_name: String,
    val c: Int = 0,
    val r: Double = 0.0
)
