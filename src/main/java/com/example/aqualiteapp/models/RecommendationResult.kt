/*
 * Recommended search hits, empty by default, plus an optional source string.
 */
package com.example.aqualiteapp.models

data class RecommendationResult(
    val items: List<SearchHit> = emptyList(),
    val source: String? = null
)
