/*
 * Describes a seller's dispatch run with optional vehicle and zone details; items lists its
 * DispatchItem entries or is null.
 */
package com.example.aqualiteapp.models

data class DispatchRun(
  val id: Int,
  val seller_id: Int,
  val seller_name: String? = null,
  val vehicle_id: Int? = null,
  val plate: String? = null,
  val zone_id: Int? = null,
  val zone_name: String? = null,
  val status: String,
  val scheduled_for: String? = null,
  val notes: String? = null,
  val items: List<DispatchItem>? = null
)
