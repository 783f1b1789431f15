/*
 * Groups product hits, categories and FAQs, each list empty unless given.
 */
package com.example.aqualiteapp.models

data class Suggestion(
    val products: List<SearchHit> = emptyList(),
    val categories: List<Category> = emptyList(),
    val faqs: List<Faq> = emptyList()
)
