package com.example.aqualiteapp.models

// ─── Category ────────────────────────────────────────────────────────────────

data class Category(
    val id: Int,
    val name: String,
    val slug: String,
    val icon: String? = null,
    val sort_order: Int = 0
)
