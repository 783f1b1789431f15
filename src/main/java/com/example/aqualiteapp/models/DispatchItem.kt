/*
 * Links an order to an optional run_id; sequence defaults to 0 and status to "queued".
 */
package com.example.aqualiteapp.models

data class DispatchItem(
  val id: Int,
  val run_id: Int? = null,
  val order_id: Int,
  val full_name: String? = null,
  val address: String? = null,
  val bottle_size: String? = null,
  val quantity: Int? = null,
  val sequence: Int = 0,
  val status: String = "queued"
)
