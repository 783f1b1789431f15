/*
 * Holds one promotional banner with an optional image and call-to-action; `sort_order` defaults to
 * 0 and `is_active` to true.
 */
package com.example.aqualiteapp.models

data class Banner(
    val id: Int,
    val title: String,
    val subtitle: String?,
    val image_url: String?,
    val cta_text: String?,
    val cta_link: String?,
    val sort_order: Int = 0,
    val is_active: Boolean = true
)
