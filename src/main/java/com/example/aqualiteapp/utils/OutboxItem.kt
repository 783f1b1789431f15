/*
 * One queued request row, with its creation time in epoch milliseconds.
 */
package com.example.aqualiteapp.utils

data class OutboxItem(
    val id: Long,
    val method: String,
    val url: String,
    val body: String,
    val createdAt: Long
)
