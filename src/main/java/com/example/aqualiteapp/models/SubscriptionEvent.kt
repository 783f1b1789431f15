/*
 * Holds a named event, optional metadata text and required creation time.
 */
package com.example.aqualiteapp.models

data class SubscriptionEvent(
    val id: Int,
    val event: String,
    val meta_json: String? = null,
    val created_at: String
)
