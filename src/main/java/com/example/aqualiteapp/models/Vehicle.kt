/*
 * Vehicle record that requires plate and type; capacity_bottles defaults to 50, is_active to true
 * and seller fields to null.
 */
package com.example.aqualiteapp.models

data class Vehicle(
    val id: Int,
    val seller_id: Int? = null,
    val seller_name: String? = null,
    val plate: String,
    val type: String,
    val capacity_bottles: Int = 50,
    val is_active: Boolean = true
)
