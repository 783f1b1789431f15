/*
 * Delivery proof with an optional photo URL, signature, GPS coordinates and notes, plus a scanned
 * bottle list that defaults to empty.
 */
package com.example.aqualiteapp.network

data class ProofRequest(
    val photo_url: String? = null,
    val signature_b64: String? = null,
    val bottles_scanned: List<String> = emptyList(),
    val gps_lat: Double? = null,
    val gps_lng: Double? = null,
    val notes: String? = null,
)
