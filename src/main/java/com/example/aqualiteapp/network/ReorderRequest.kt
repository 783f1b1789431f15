package com.example.aqualiteapp.network

/**
 * id is the order to place again.
 */
data class ReorderRequest(
    val id: Int
)
