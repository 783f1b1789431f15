/*
 * Holds dashboard counts and revenue totals; every field defaults to zero when omitted.
 */
package com.example.aqualiteapp.models

data class DashboardStats(
  val customers: Int = 0,
  val sellers: Int = 0,
  val orders: Int = 0,
  val pending_orders: Int = 0,
  val delivered: Int = 0,
  val revenue: Double = 0.0,
  val revenue_today: Double = 0.0,
  val open_tickets: Int = 0,
  val active_subs: Int = 0
)
