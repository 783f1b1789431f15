/*
 * Describes a delivery zone in a city, with its fee and eta_minutes.
 */
package com.example.aqualiteapp.models

data class Zone(val id: Int, val name: String, val city: String, val delivery_fee: Double, val eta_minutes: Int, val is_active: Boolean = true)
