/*
 * One FAQ entry; sort_order defaults to 0 when not given.
 */
package com.example.aqualiteapp.models

data class Faq(
    val id: Int,
    val category: String,
    val question: String,
    val answer: String,
    val sort_order: Int = 0
)
