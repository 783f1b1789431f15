/*
 * Immutable record of one product, as read by the product list.
 */
package com.example.aqualiteapp

data class Product(
    val id: Int,
    val name: String,
    val size: String,
    val price: Double,
    val image: String,
    val desc: String
)
