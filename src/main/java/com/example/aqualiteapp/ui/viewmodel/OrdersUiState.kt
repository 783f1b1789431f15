/*
 * Orders screen snapshot: fetched orders, the subset matching query and status, loading flag and
 * error.
 */
package com.example.aqualiteapp.ui.viewmodel

import com.example.aqualiteapp.models.Order

data class OrdersUiState(
    val loading: Boolean = false,
    val orders: List<Order> = emptyList(),
    val filtered: List<Order> = emptyList(),
    val query: String = "",
    val status: String = "All",
    val error: String? = null
)
