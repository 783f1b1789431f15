package com.example.aqualiteapp.models

// ---- Delivery windows / availability ----
data class DeliveryWindow(
  val id: Int,
  val start_at: String,
  val end_at: String,
  val capacity: Int = 0,
  val taken: Int = 0
)
