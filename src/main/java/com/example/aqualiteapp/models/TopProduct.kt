/*
 * Immutable record pairing a bottle size with two values, c and r.
 */
package com.example.aqualiteapp.models

data class TopProduct(
    val bottle_size: String,
    val c: Int,
    val r: Double
)
